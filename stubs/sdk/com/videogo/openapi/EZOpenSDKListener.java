/*
 * Stand-in for the EZVIZ Open SDK listener types (not served by any registry): the callback that
 * tells how a local recording ended.
 */
package com.videogo.openapi;

public class EZOpenSDKListener {

    public interface EZStreamDownloadCallback {
        void onSuccess(String filePath);

        void onError(EZStreamDownloadError error);
    }

    public enum EZStreamDownloadError {
        ERROR_WRITE_FILE
    }
}

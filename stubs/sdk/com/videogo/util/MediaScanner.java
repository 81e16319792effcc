/*
 * Stand-in for the EZVIZ Open SDK media scanner helper (not served by any registry): hands a
 * saved file to Android's media scanner so galleries list it.
 */
package com.videogo.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.webkit.MimeTypeMap;

import com.videogo.exception.InnerException;

import java.io.File;

public class MediaScanner {
    private final Context context;

    public MediaScanner(Context context) {
        this.context = context;
    }

    /** extension is the file type, such as "jpg"; a missing file cannot be scanned. */
    public void scanFile(String path, String extension) throws InnerException {
        if (path == null || !new File(path).isFile()) {
            throw new InnerException("no file to scan: " + path);
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{mimeType}, null);
    }
}

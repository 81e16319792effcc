/*
 * One callback carries both outcomes; ok tells how to read json.
 */
package com.zenvivio.libcmdservice;

/**
 * Gets a REQTask's outcome on the main thread: the reply JSON when ok, otherwise the task's command
 * id.
 */
public interface ReqResultListener {
    void onReqComplete(boolean ok, String json);
}

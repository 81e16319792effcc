/*
 * Stand-in for the VXG SDK's M3U8 helper class (not served by any registry); the app uses only its
 * helper that starts an AsyncTask on the shared thread pool.
 */
package veg.mediaplayer.sdk;

import android.os.AsyncTask;

public class M3U8 {
    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}

/*
 * Runs the internet check on the AsyncTask worker thread so the UI thread is never blocked by it.
 * The task produces no result of its own.
 */
package alnenix.com.Main.Util;

import android.content.Context;
import android.os.AsyncTask;

import app.network.NetworkManager;

/**
 * The background check started with the login screen (NetworkManager.runInBackground): it finds
 * out whether the internet is reachable, which Global_Value.isNetworkAvailable then records for
 * the cloud and camera logins.
 */
public class GatewayTask extends AsyncTask<Context, Void, Void> {

    @Override
    protected Void doInBackground(Context... contexts) {
        // Only the first context is read, so execute must be given at least one.
        NetworkManager.checkInternetConnection(contexts[0]);
        return null;
    }
}

/*
 * Stand-in for the Google Play services availability check (not served by any registry). The
 * stand-in services are part of the app, so they are always available.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {
    private static final int SUCCESS = 0;

    public static int isGooglePlayServicesAvailable(Context context) {
        return SUCCESS;
    }

    /** Any code other than success asks the user to act. */
    public static boolean isUserRecoverableError(int errorCode) {
        // Play services counts only some codes, such as missing or outdated services, as
        // user-recoverable.
        return errorCode != SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}

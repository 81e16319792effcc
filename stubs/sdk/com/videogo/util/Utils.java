/*
 * Stand-in for the EZVIZ Open SDK utilities (not served by any registry): the error tip text and
 * the on-screen time format.
 */
package com.videogo.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Utils {
    /** The text of resId followed by the error code. */
    public static String getErrorTip(Context context, int resId, int errorCode) {
        return context.getString(resId) + " (" + errorCode + ")";
    }

    /** For example 2024-05-01 13:45:09; null gives null. */
    public static String OSD2Time(Calendar osdTime) {
        if (osdTime == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(osdTime.getTimeZone());
        return format.format(osdTime.getTime());
    }
}

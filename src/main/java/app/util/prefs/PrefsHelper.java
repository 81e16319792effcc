/*
 * Wraps a private SharedPreferences file named "demo" behind static string getters and setters.
 * init must run first; until then getPref logs and returns null and putPref logs and drops the
 * write.
 */
package app.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PrefsHelper {
    private static final String TAG = "a";
    private static SharedPreferences prefs;

    public static String getPref(String key) {
        if (prefs == null) {
            Log.e(TAG, "SpTool is not init!!!");
            return null;
        }
        // A missing key also returns null.
        return prefs.getString(key, null);
    }

    public static void init(Context context) {
        prefs = context.getSharedPreferences("demo", 0);
    }

    public static void putPref(String key, String value) {
        if (prefs == null) {
            Log.e(TAG, "SpTool is not init!!!");
        } else {
            // apply saves the value to disk in the background.
            prefs.edit().putString(key, value).apply();
        }
    }
}

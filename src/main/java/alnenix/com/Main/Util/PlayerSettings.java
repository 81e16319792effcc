/*
 * A process-wide singleton that reads the player options from shared preferences when it is
 * created. load can be called again to re-read them. The fields are public and mutable, and their
 * initializers act as defaults for keys that were never stored.
 */
package alnenix.com.Main.Util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the RTSP player, kept in the "player_settings" preferences under the field names.
 * Each field is handed to the player's MediaPlayerConfig setter of the same meaning.
 */
public class PlayerSettings {
    private static PlayerSettings instance;
    private final SharedPreferences prefs;

    public int aspectRatio = 1;
    public int networkProtocol = 0;
    public int detectionTime = 5000;
    public int bufferingTime = 3000;
    public int decodingType = 1;
    public int rendererType = 1;
    public int synchroEnable = 1;
    public int synchroDropFrames = 0;
    public int enableColorVideo = 1;

    private PlayerSettings(Context context) {
        // The application context is used so the singleton never holds on to an Activity.
        prefs = context.getApplicationContext().getSharedPreferences("player_settings", Context.MODE_PRIVATE);
        load();
    }

    /**
     * synchronized so two threads cannot each create an instance; only the context of the first
     * call is used.
     */
    public static synchronized PlayerSettings getInstance(Context context) {
        if (instance == null)
            instance = new PlayerSettings(context);
        return instance;
    }

    public void load() {
        // Each field's current value is the default, so a key missing from storage keeps what the
        // field already holds instead of being reset.
        aspectRatio = prefs.getInt("aspectRatio", aspectRatio);
        networkProtocol = prefs.getInt("networkProtocol", networkProtocol);
        detectionTime = prefs.getInt("detectionTime", detectionTime);
        bufferingTime = prefs.getInt("bufferingTime", bufferingTime);
        decodingType = prefs.getInt("decodingType", decodingType);
        rendererType = prefs.getInt("rendererType", rendererType);
        synchroEnable = prefs.getInt("synchroEnable", synchroEnable);
        synchroDropFrames = prefs.getInt("synchroDropFrames", synchroDropFrames);
        enableColorVideo = prefs.getInt("enableColorVideo", enableColorVideo);
    }
}

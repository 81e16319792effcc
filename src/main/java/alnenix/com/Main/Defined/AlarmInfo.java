/*
 * Holds four alarm settings read from a JSON object. Each key that is present overwrites its zero
 * default. A value that cannot be read as an int stops reading, and the fields after it stay at
 * zero.
 */
package alnenix.com.Main.Defined;

import org.json.JSONObject;

/**
 * The "alarm" section of jsongetall. Keys are the field names.
 */
public class AlarmInfo {
    public int enabled, duration, siren_type, trigger_duration;

    public AlarmInfo() {
    }

    public AlarmInfo(JSONObject json) {
        try {
            if (json.has("enabled")) enabled = json.getInt("enabled");
            if (json.has("duration")) duration = json.getInt("duration");
            if (json.has("siren_type")) siren_type = json.getInt("siren_type");
            if (json.has("trigger_duration")) trigger_duration = json.getInt("trigger_duration");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Holds a device's camera URL read from JSON; the field starts as an empty string and keeps it
 * when the key is missing.
 */
package alnenix.com.Main.Defined;

import org.json.JSONObject;

/**
 * A device's "onvif_info": {"url"}.
 */
public class Onvif_Info {
    public String url = "";

    public Onvif_Info() {
    }

    public Onvif_Info(JSONObject json) {
        try {
            if (json.has("url")) url = json.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

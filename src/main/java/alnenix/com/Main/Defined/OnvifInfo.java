/*
 * Holds the URL of one discovered camera read from JSON, an empty string when the key is missing,
 * returned as is by getUrl.
 */
package alnenix.com.Main.Defined;

import org.json.JSONObject;

/**
 * An ONVIF camera found by the gateway's discovery (an element of the wslist "device" array).
 */
public class OnvifInfo {
    public String url = "";

    public OnvifInfo(JSONObject json) {
        try {
            if (json.has("url")) url = json.getString("url");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getUrl() {
        return url;
    }
}

/*
 * Holds the icon code of one weather entry read from JSON, left as an empty string when the entry
 * has no "icon" key.
 */
package alnenix.com.Main.Defined;

import org.json.JSONObject;

/**
 * The first entry of an OpenWeatherMap reply's "weather" array; icon is its code, e.g. "01d".
 */
public class Weather {
    public String icon = "";

    public Weather(JSONObject json) {
        try {
            if (json.has("icon")) icon = json.getString("icon");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Holds a parameter number and its value read from JSON. Missing keys stay 0. A parameter that
 * cannot be read as an int stops reading, so value also stays 0.
 */
package alnenix.com.Main.Defined;

import org.json.JSONObject;

/**
 * One Z-Wave configuration parameter and its value (zwave_info "configurations").
 */
public class Configuration {
    public int parameter, value;

    public Configuration() {
    }

    public Configuration(JSONObject json) {
        try {
            if (json.has("parameter")) parameter = json.getInt("parameter");
            if (json.has("value")) value = json.getInt("value");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

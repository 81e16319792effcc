/*
 * Holds one colour component's id and level read from JSON; missing keys stay 0, and
 * SwitchColor.clone copies both fields by hand because this type has no clone.
 */
package alnenix.com.Main.Defined;

import org.json.JSONObject;

/**
 * One colour component: comp_id 0 warm white, 1 cold white, 2 red, 3 green, 4 blue.
 */
public class CompValue {
    public int comp_id, value;

    public CompValue() {
    }

    public CompValue(JSONObject json) {
        try {
            if (json.has("comp_id")) comp_id = json.getInt("comp_id");
            if (json.has("value")) value = json.getInt("value");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

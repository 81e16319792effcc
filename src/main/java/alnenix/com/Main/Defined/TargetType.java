/*
 * Holds a channel key and a type int read from JSON; with no "type" key the type stays 0, not 101.
 */
package alnenix.com.Main.Defined;

import org.json.JSONObject;

/**
 * An entry of the user data's "targetTypes": key "home.uid.chid" and type (101 hides the channel).
 */
public class TargetType {
    public String key = "";
    public int type;

    public TargetType() {
    }

    public TargetType(JSONObject json) {
        try {
            if (json.has("key")) key = json.getString("key");
            if (json.has("type")) type = json.getInt("type");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

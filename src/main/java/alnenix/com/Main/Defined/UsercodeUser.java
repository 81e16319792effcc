/*
 * Holds a lock slot number and its code string from JSON; missing keys leave 0 and an empty code,
 * and a non-int user_id stops before the code is read.
 */
package alnenix.com.Main.Defined;

import org.json.JSONObject;

/**
 * A user code slot of a Z-Wave lock (zwave_info usercodeInfo "users").
 */
public class UsercodeUser {
    public int user_id;
    public String usercode = "";

    public UsercodeUser(JSONObject json) {
        try {
            if (json.has("user_id")) user_id = json.getInt("user_id");
            if (json.has("usercode")) usercode = json.getString("usercode");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

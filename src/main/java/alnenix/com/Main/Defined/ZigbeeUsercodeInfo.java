/*
 * Reads one user code slot from a JSON object; an absent key leaves user_id at 0 or usercode
 * empty, and a read error is printed and swallowed.
 */
package alnenix.com.Main.Defined;

import org.json.JSONObject;

/**
 * A user code slot of a ZigBee lock (zigbee_info "usercodeInfos").
 */
public class ZigbeeUsercodeInfo {
    public int user_id;
    public String usercode = "";

    public ZigbeeUsercodeInfo(JSONObject json) {
        try {
            if (json.has("user_id")) user_id = json.getInt("user_id");
            if (json.has("usercode")) usercode = json.getString("usercode");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

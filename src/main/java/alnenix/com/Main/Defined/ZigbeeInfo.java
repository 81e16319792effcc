/*
 * Holds a device's lock user codes, one ZigbeeUsercodeInfo per element of "usercodeInfos" in array
 * order. The list starts empty. A non-object element ends the loop, and the entries before it are
 * kept.
 */
package alnenix.com.Main.Defined;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A device's "zigbee_info": {"usercodeInfos":[{"user_id","usercode"}]}.
 */
public class ZigbeeInfo {
    public ArrayList<ZigbeeUsercodeInfo> usercodeInfos = new ArrayList<ZigbeeUsercodeInfo>();

    public ZigbeeInfo() {
    }

    public ZigbeeInfo(JSONObject json) {
        try {
            if (json.has("usercodeInfos")) {
                JSONArray array = json.getJSONArray("usercodeInfos");
                for (int i = 0; i < array.length(); i++)
                    usercodeInfos.add(new ZigbeeUsercodeInfo(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

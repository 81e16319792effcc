/*
 * Identifies a sensor target by a string key and carries an icon name, built from a Sensor or from
 * JSON. The Sensor form combines device uid and channel chid with the interface uid below gateway
 * version 2, or the interface home_id from version 2. isDuplicated compares keys only.
 */
package alnenix.com.Main.Defined;

import alnenix.com.Main.Util.HomeUtils;

import org.json.JSONObject;

public class TargetData {
    public String key = "";
    public String icon_name = "";

    public TargetData(Sensor sensor) {
        if (Global_Value.GatewayVersionInt < 2)
            key = HomeUtils.formatVersion(sensor.getInterface().uid, sensor.getDevice().uid, sensor.getChannel().chid);
        else
            key = HomeUtils.appendVersion(sensor.getInterface().home_id, sensor.getDevice().uid, sensor.getChannel().chid);
    }

    /**
     * Missing keys keep the empty-string defaults; a read error is printed and skips the rest.
     */
    public TargetData(JSONObject json) {
        try {
            if (json.has("key"))
                key = json.getString("key");
            if (json.has("icon_name"))
                icon_name = json.getString("icon_name");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isDuplicated(TargetData targetData) {
        return targetData.key.equals(key);
    }
}

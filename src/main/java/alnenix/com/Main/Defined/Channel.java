/*
 * Holds one channel's settings and latest readings, built either from a function type (and channel
 * id) or from a JSON element whose nested "meter" and "switch_color" objects become a Meter and a
 * SwitchColor. Both nested values start as empty objects, so reading them never meets null unless
 * one is replaced with null. clone gives a copy whose nested objects can be edited apart from this
 * one.
 */
package alnenix.com.Main.Defined;

import org.json.JSONObject;

/**
 * One channel of a device, from an element of the device's "channel" array. The JSON keys are the
 * field names, except switchColor, which is read from "switch_color" as in the events.
 */
public class Channel implements Cloneable {
    public int chid, functype, ctrltype, basicvalue, sensorvalue, sensorunit;
    public int curtain_logic, switch_all, mainscene, mutichannelassociation, tampernotify, lowbattnotify, sensorstate;
    /**
     * Kept at 99 when the JSON has no Dim_ON_Value key.
     */
    public int Dim_ON_Value = 99;
    public String name = "";
    public String onvifName = "";
    /** "yyyy-MM-dd HH:mm:ss"; 2000-01-01 00:00:00 means no heartbeat yet (Sensor.CheckLost). */
    public String lastbeattime = "2000-01-01 00:00:00";
    /** Epoch milliseconds. */
    public Long lastbeattime_utc = 0L;
    public Long response_time = 0L;
    public long zigbee_switch_color = 0;
    public Meter meter = new Meter();
    public SwitchColor switchColor = new SwitchColor();

    /**
     * Only the function type is set; chid and the other ints stay 0, and Dim_ON_Value stays 99.
     */
    public Channel(int functype) {
        this.functype = functype;
    }

    public Channel(int functype, int chid) {
        this.functype = functype;
        this.chid = chid;
    }

    /**
     * Missing keys keep their defaults. A value of the wrong type is printed and ends parsing there.
     */
    public Channel(JSONObject json) {
        // Keys are read in the order below, so if "ctrltype" held text, chid and functype would
        // already be set while every later field, including meter and switchColor, keeps its
        // default.
        try {
            if (json.has("chid")) chid = json.getInt("chid");
            if (json.has("functype")) functype = json.getInt("functype");
            if (json.has("ctrltype")) ctrltype = json.getInt("ctrltype");
            if (json.has("basicvalue")) basicvalue = json.getInt("basicvalue");
            if (json.has("sensorvalue")) sensorvalue = json.getInt("sensorvalue");
            if (json.has("sensorunit")) sensorunit = json.getInt("sensorunit");
            if (json.has("name")) name = json.getString("name");
            if (json.has("onvifName")) onvifName = json.getString("onvifName");
            if (json.has("lastbeattime")) lastbeattime = json.getString("lastbeattime");
            if (json.has("lastbeattime_utc")) lastbeattime_utc = json.getLong("lastbeattime_utc");
            if (json.has("response_time")) response_time = json.getLong("response_time");
            if (json.has("curtain_logic")) curtain_logic = json.getInt("curtain_logic");
            if (json.has("switch_all")) switch_all = json.getInt("switch_all");
            if (json.has("mainscene")) mainscene = json.getInt("mainscene");
            if (json.has("mutichannelassociation")) mutichannelassociation = json.getInt("mutichannelassociation");
            if (json.has("tampernotify")) tampernotify = json.getInt("tampernotify");
            if (json.has("lowbattnotify")) lowbattnotify = json.getInt("lowbattnotify");
            if (json.has("sensorstate")) sensorstate = json.getInt("sensorstate");
            if (json.has("Dim_ON_Value")) Dim_ON_Value = json.getInt("Dim_ON_Value");
            if (json.has("zigbee_switch_color")) zigbee_switch_color = json.getLong("zigbee_switch_color");
            // A "meter" that is not an object throws here, leaving the default empty Meter and an
            // untouched switchColor.
            if (json.has("meter")) meter = new Meter(json.getJSONObject("meter"));
            if (json.has("switch_color")) switchColor = new SwitchColor(json.getJSONObject("switch_color"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The copy gets its own Meter and SwitchColor, so a value set on it does not reach this one.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies the ints and shares the Strings and Long values, which cannot change,
        // so only the two mutable objects need new copies below.
        Channel c = (Channel) super.clone();
        // Throws NullPointerException if meter or switchColor was set to null.
        c.meter = (Meter) meter.clone();
        c.switchColor = (SwitchColor) switchColor.clone();
        return c;
    }
}

/*
 * Holds one gateway interface and a list of its devices, read from JSON or built from a home id,
 * protocol and uid. The two getSensor lookups search the shared Global_Value.sensors list rather
 * than this interface's own device list. Both match on interface uid and device uid, and one also
 * matches on channel id. clone copies only the fields, so the copy and the original see one device
 * list.
 */
package alnenix.com.Main.Defined;

import android.content.Context;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * A radio interface of the gateway, from an element of the getinterface reply's "iface" array.
 * protocol: 1 Z-Wave, 3 ZigBee, 4 PAN27, 11 ONVIF. devname "ttyS0" marks the built-in siren.
 */
public class Interface implements Cloneable {
    public int uid, protocol;
    public String home_id = "";
    public String devname = "";
    /**
     * Starts empty; nothing in this class adds to it.
     */
    public LinkedList<Device> devices = new LinkedList<Device>();

    public Interface() {
    }

    public Interface(int protocol) {
        this.protocol = protocol;
    }

    public Interface(String home_id) {
        this.home_id = home_id;
    }

    public Interface(String home_id, int protocol) {
        this.home_id = home_id;
        this.protocol = protocol;
    }

    public Interface(String home_id, int protocol, int uid) {
        this.home_id = home_id;
        this.protocol = protocol;
        this.uid = uid;
    }

    /**
     * Keys uid, protocol, home_id and devname; missing keys keep their defaults.
     */
    public Interface(JSONObject json) {
        try {
            if (json.has("uid")) uid = json.getInt("uid");
            if (json.has("protocol")) protocol = json.getInt("protocol");
            if (json.has("home_id")) home_id = json.getString("home_id");
            if (json.has("devname")) devname = json.getString("devname");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The known sensor (Global_Value.sensors) on interface uid ifaceUid for device devUid and
     * channel chid, or null.
     */
    public Sensor getSensor(Context context, int ifaceUid, int devUid, int chid) {
        // A linear scan that returns the first match in list order, so with duplicate entries the
        // earlier one wins.
        for (Sensor sensor : Global_Value.sensors) {
            if (sensor.getInterface().uid == ifaceUid && sensor.getDevice().uid == devUid && sensor.getChannel().chid == chid)
                return sensor;
        }
        return null;
    }

    /**
     * The first known sensor of device devUid on interface uid ifaceUid whose channel has a
     * function type, else the first of any type, else null.
     */
    public Sensor getSensor(Context context, int ifaceUid, int devUid) {
        Sensor any = null;
        for (Sensor sensor : Global_Value.sensors) {
            if (sensor.getInterface().uid != ifaceUid || sensor.getDevice().uid != devUid)
                continue;
            // Example: for sensors of the device whose channels have functypes 0, 0 and 5, the
            // third is returned; with 0 and 0 only, the first.
            if (sensor.getChannel().functype != 0)
                return sensor;
            if (any == null)
                any = sensor;
        }
        return any;
    }

    /**
     * The device list is shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Adding a device through the copy also adds it to the original.
        return super.clone();
    }
}

/*
 * Holds a PAN27 device's per-channel curtain times and key types as int arrays, plus two Modbus
 * ints, all read from JSON.
 */
package alnenix.com.Main.Defined;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A PAN27 device's "pan27_info": curtain travel seconds and key types per channel (index chid-1)
 * and its Modbus settings.
 */
public class Pan27Info {
    /**
     * Starts as an empty array, not null, so length checks work before any JSON is read; for chid
     * 3 the entry is at index 2, and indexing with a chid past the array's length throws.
     */
    public int[] curtain_sec = new int[0];
    public int[] key_type = new int[0];
    public int modbus_addr, modbus_is_slave;

    public Pan27Info() {
    }

    public Pan27Info(JSONObject json) {
        try {
            // toInts builds the whole array before the assignment, so a bad element leaves the
            // field empty rather than half filled.
            if (json.has("curtain_sec")) curtain_sec = toInts(json.getJSONArray("curtain_sec"));
            if (json.has("key_type")) key_type = toInts(json.getJSONArray("key_type"));
            if (json.has("modbus_addr")) modbus_addr = json.getInt("modbus_addr");
            if (json.has("modbus_is_slave")) modbus_is_slave = json.getInt("modbus_is_slave");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element must read as an int or the method throws, and the caller's catch then skips the
     * remaining keys.
     */
    private static int[] toInts(JSONArray array) throws Exception {
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++)
            values[i] = array.getInt(i);
        return values;
    }
}

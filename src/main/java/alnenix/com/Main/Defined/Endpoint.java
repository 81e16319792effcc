/*
 * Holds an endpoint and node id read from JSON by key; missing keys stay 0, and Group builds one
 * per element of its "endpoints" array.
 */
package alnenix.com.Main.Defined;

import org.json.JSONObject;

/**
 * A node and endpoint in a multi-channel association group. node_id is stored minus 256.
 */
public class Endpoint {
    public int endpoint, node_id;

    public Endpoint() {
    }

    public Endpoint(JSONObject json) {
        try {
            if (json.has("endpoint")) endpoint = json.getInt("endpoint");
            if (json.has("node_id")) node_id = json.getInt("node_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

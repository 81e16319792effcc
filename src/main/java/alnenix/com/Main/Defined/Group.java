/*
 * Holds a group's id, capacity and member endpoints read from JSON, building one Endpoint for each
 * element of the "endpoints" array, in array order.
 */
package alnenix.com.Main.Defined;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One Z-Wave multi-channel association group.
 */
public class Group {
    public int group_id, max_nodes_supported;
    public List<Endpoint> endpoints = new ArrayList<Endpoint>();

    public Group() {
    }

    public Group(JSONObject json) {
        try {
            if (json.has("group_id")) group_id = json.getInt("group_id");
            if (json.has("max_nodes_supported")) max_nodes_supported = json.getInt("max_nodes_supported");
            // An element that is not an object throws and ends the loop; endpoints already added
            // stay in the list, and group_id and max_nodes_supported are already set.
            if (json.has("endpoints")) {
                JSONArray array = json.getJSONArray("endpoints");
                for (int i = 0; i < array.length(); i++)
                    endpoints.add(new Endpoint(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Holds a group's id, capacity and the ids of its associated nodes, read from JSON in array order
 * into a list that starts empty.
 */
package alnenix.com.Main.Defined;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One Z-Wave association group. The node ids are stored minus 256, as the device reports them.
 */
public class GroupList {
    public int group_id, max_supported_nodes;
    public List<Integer> associated_node_id = new ArrayList<Integer>();

    public GroupList() {
    }

    public GroupList(JSONObject json) {
        try {
            if (json.has("group_id")) group_id = json.getInt("group_id");
            if (json.has("max_supported_nodes")) max_supported_nodes = json.getInt("max_supported_nodes");
            // A non-int element throws and ends the loop, so the list keeps only the ids before
            // it; an empty array leaves the list empty.
            if (json.has("associated_node_id")) {
                JSONArray array = json.getJSONArray("associated_node_id");
                for (int i = 0; i < array.length(); i++)
                    associated_node_id.add(array.getInt(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

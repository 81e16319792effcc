/*
 * Holds a sub-account's login and three title lists, each filled by readStrings in array order.
 */
package alnenix.com.Main.Defined;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An entry of the user data's "targetUsers": a sub-account with the titles of the rooms, scenes
 * and macros it may use.
 */
public class TargetUser {
    public String account = "";
    public String password = "";
    public ArrayList<String> rooms = new ArrayList<String>();
    public ArrayList<String> scenes = new ArrayList<String>();
    public ArrayList<String> macros = new ArrayList<String>();

    public TargetUser(JSONObject json) {
        try {
            if (json.has("account")) account = json.getString("account");
            if (json.has("password")) password = json.getString("password");
            // Lists are read in this order, so a failure in rooms leaves scenes and macros empty,
            // while one in macros keeps rooms and scenes.
            readStrings(json, "rooms", rooms);
            readStrings(json, "scenes", scenes);
            readStrings(json, "macros", macros);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void readStrings(JSONObject json, String key, ArrayList<String> list) throws Exception {
        // With no key the list stays empty; otherwise titles are appended to what it already
        // holds.
        if (!json.has(key))
            return;
        JSONArray array = json.getJSONArray(key);
        for (int i = 0; i < array.length(); i++)
            list.add(array.getString(i));
    }
}

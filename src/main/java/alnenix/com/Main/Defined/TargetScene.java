/*
 * Holds the title of a scene from JSON; a missing key leaves an empty string.
 */
package alnenix.com.Main.Defined;

import org.json.JSONObject;

/**
 * An entry of the user data's "targetScenes": {"title"}.
 */
public class TargetScene {
    public String title = "";

    public TargetScene(JSONObject json) {
        try {
            if (json.has("title")) title = json.getString("title");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

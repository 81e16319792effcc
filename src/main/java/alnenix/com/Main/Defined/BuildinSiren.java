/*
 * Holds one siren type read from JSON, left at 0 when the key is missing; SceneInfo.clone copies
 * it field by field.
 */
package alnenix.com.Main.Defined;

import org.json.JSONObject;

/**
 * The gateway's built-in siren in a scene ("buildinSiren": {"siren_type"}).
 */
public class BuildinSiren {
    public int siren_type;

    public BuildinSiren() {
    }

    public BuildinSiren(JSONObject json) {
        try {
            if (json.has("siren_type")) siren_type = json.getInt("siren_type");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

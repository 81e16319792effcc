/*
 * Holds a colour switch's components in JSON order, each parsed into a CompValue, and gives a
 * clone whose components are new objects.
 */
package alnenix.com.Main.Defined;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Colour state of a Z-Wave colour switch ("switch_color"): {"comp_values":[{"comp_id","value"}]}.
 */
public class SwitchColor implements Cloneable {
    public List<CompValue> comp_values = new ArrayList<CompValue>();

    public SwitchColor() {
    }

    public SwitchColor(JSONObject json) {
        try {
            // A non-object element ends the loop, and the components before it are kept.
            if (json.has("comp_values")) {
                JSONArray array = json.getJSONArray("comp_values");
                for (int i = 0; i < array.length(); i++)
                    comp_values.add(new CompValue(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        SwitchColor s = (SwitchColor) super.clone();
        s.comp_values = new ArrayList<CompValue>();
        // CompValue has no clone method, so each component is rebuilt by copying comp_id and
        // value; editing the copy's levels leaves this object unchanged.
        for (CompValue v : comp_values) {
            CompValue c = new CompValue();
            c.comp_id = v.comp_id;
            c.value = v.value;
            s.comp_values.add(c);
        }
        return s;
    }
}

/*
 * Helpers shared by the scene tab and scene editor tests, built on AppTest's find, text, press,
 * click and dialog. gatewayScene, scene and comp work on the gateway server's state directly. The
 * others reach views the way a finger would: seek pages through a grid, and first walks a view
 * tree depth first. row and add build on seek, and type and choose act on the newest dialog.
 */
package app.macro;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

import com.bluguard.smarthome.R;
import testsupport.AppTest;

/** What the scene tab and scene editor tests share: taps as a finger lands, the editor's rows, the gateway's scenes. */
public abstract class SceneTest extends AppTest {

    /** Adds a scene to the gateway through its own jsonsetall; comps as JSON text. */
    protected void gatewayScene(String title, int id, int invisible, String comps) throws Exception {
        // The title goes into the JSON text as it is, so it must hold no quote or backslash; comps
        // must already be a JSON array literal such as "[]".
        gateway.state().network("jsonsetall={\"scenes\":[{\"title\":\"" + title + "\",\"ID\":" + id + ",\"icon_name\":\"ic_room_40\",\"invisible\":"
                + invisible + ",\"comps\":" + comps + "}]}", "127.0.0.1");
    }

    /** The gateway's scene with this title, or null. */
    protected JSONObject scene(String title) {
        // Scans the config's scenes array in order, so with duplicate titles the earliest match
        // wins.
        JSONArray scenes = gateway.state().config().optJSONArray("scenes");
        for (int i = 0; i < scenes.length(); i++) {
            if (title.equals(scenes.optJSONObject(i).optString("title"))) {
                return scenes.optJSONObject(i);
            }
        }
        return null;
    }

    /** The value the gateway's scene gives a device channel, or -1 when it has no such comp. */
    protected long comp(String title, int dev, int ch) {
        // The scene must exist, since scene returns null otherwise; a scene with no comps array
        // falls through the loop guard to -1.
        JSONArray comps = scene(title).optJSONArray("comps");
        for (int i = 0; comps != null && i < comps.length(); i++) {
            JSONObject t = comps.optJSONObject(i).optJSONObject("target");
            // Both dev and ch must match; optInt reads a missing field as 0, so a target without
            // ch matches channel 0.
            if (t.optInt("dev") == dev && t.optInt("ch") == ch) {
                return comps.optJSONObject(i).optLong("value");
            }
        }
        return -1;
    }

    /** Opens the scene editor from the tile's icon. */
    protected void edit(String scene) {
        // The icon inside the tile opens the editor, whereas pressing the name runs the scene, as
        // the tab tests show.
        press(((View) text(scene).getParent()).findViewById(R.id.scene_icon));
    }

    /** The editor's component row whose name is this. */
    protected View row(String name) {
        View v = seek(R.id.grid, name);
        // Climbs from the matched text to the grid's direct child, so callers get the whole row
        // and can find its controls inside it.
        while (v.getParent() != find(R.id.grid)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Adds a device from the editor's picker (opened with the + tile). */
    protected void add(String device) {
        // The picker opens only when it is not already showing, so several adds in a row reuse one
        // picker.
        if (find(R.id.add_device_grid) == null) {
            press("+");
        }
        press(seek(R.id.add_device_grid, device));
    }

    /** A text in a grid, scrolling the grid from its top a screenful at a time as a finger would. */
    private View seek(int gridId, String text) {
        GridView grid = find(gridId);
        Predicate<View> named = x -> x instanceof TextView && text.contentEquals(((TextView) x).getText());
        // Starts at position 0 and jumps each pass to the item after the last visible one. With 20
        // items and 8 on screen it selects 0, 8, then 16; once next reaches 20 without a match, it
        // fails and lists the texts on screen.
        for (int next = 0; first(grid, named) == null; next = grid.getLastVisiblePosition() + 1) {
            if (next >= grid.getCount()) {
                throw new AssertionError("no " + text + " in " + texts());
            }
            grid.setSelection(next);
            // idle lets the grid lay out its new children before first searches them again.
            idle();
        }
        return first(grid, named);
    }

    /** Types into the newest dialog's text field and presses OK. */
    protected void type(String value) {
        ((EditText) first(dialog().getWindow().getDecorView(), v -> v instanceof EditText)).setText(value);
        click(string(R.string.string_button_ok));
    }

    /** Picks an entry of the newest list dialog. */
    protected void choose(String label) {
        ListView list = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // String.valueOf compares each adapter item by its text form.
            if (label.equals(String.valueOf(list.getItemAtPosition(i)))) {
                // Position and id are both i with no row view; idle then lets the dialog's
                // listener run before the caller continues.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /**
     * Pre-order search: the view itself is returned if it matches, otherwise the first match among
     * its children in child order, or null.
     */
    protected static View first(View v, Predicate<View> p) {
        if (p.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = first(((ViewGroup) v).getChildAt(i), p);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

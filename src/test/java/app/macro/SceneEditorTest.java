/*
 * Checks the scene editor through the signed-in app: creating and renaming scenes, the value each
 * kind of device picker writes into its component, title refusal, deletion in both orientations
 * and target id allocation. SceneTest's helpers open the editor, add device rows, type into
 * dialogs and read a saved scene or one component value from the gateway's configuration. Each
 * test edits through the UI, presses Previous and then waits for the gateway's stored scene to
 * match.
 */
package app.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.widget.NumberPicker;
import android.widget.SeekBar;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Test;

import com.bluguard.smarthome.R;

import static org.robolectric.Shadows.shadowOf;

/** The scene editor, opened from the scene tab's add tile or a scene's icon. */
public class SceneEditorTest extends SceneTest {

    @Test
    public void aNewSceneIsSavedWithItsTitleIconAndDevices() {
        signIn();
        press("+");
        press(find(R.id.title));
        type("Morning");
        press(find(R.id.icon));
        // The icon grid's first cell is expected back as ic_room_33.
        press(find(R.id.Image));
        add("Hall Light");
        add("Lamp");
        // Hall Light's switch turns on and is saved as 255; Lamp keeps 0.
        press(row("Hall Light").findViewById(R.id.switch1));
        press("Previous");
        waitFor(() -> scene("Morning") != null && text("Morning") != null, 10);
        assertEquals(255, comp("Morning", 258, 0));
        assertEquals(0, comp("Morning", 260, 0));
        assertEquals("ic_room_33", scene("Morning").optString("icon_name"));
        // The gateway holds one scene beforehand, and the new one is saved with ID 2.
        assertEquals(2, scene("Morning").optInt("ID"));
    }

    @Test
    public void anEditedSceneIsRenamedAndKeepsItsDevices() {
        signIn();
        edit("Evening");
        press(find(R.id.title));
        type("Dusk");
        SeekBar dimmer = row("Lamp").findViewById(R.id.Bar);
        // The listener is driven by hand around setProgress, so the editor sees a complete drag
        // ending at 70.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(dimmer).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(dimmer);
        dimmer.setProgress(70);
        drag.onStopTrackingTouch(dimmer);
        press("Previous");
        waitFor(() -> scene("Dusk") != null && text("Dusk") != null, 10);
        assertEquals(null, scene("Evening"));
        assertEquals(255, comp("Dusk", 258, 0));
        assertEquals(70, comp("Dusk", 260, 0));
        // The rename goes out as its own jsonrename command with the section, old title and new
        // title.
        assertTrue(gateway.state().commands().contains("network.cgi jsonrename=[\"scenes\",\"Evening\",\"Dusk\"]"));
    }

    @Test
    public void eachComponentTakesItsValueFromItsPicker() {
        signIn();
        press("+");
        press(find(R.id.title));
        type("Party");
        // All seven rows are added before any of them is set.
        for (String device : new String[]{"Blinds", "Siren", "Gateway siren", "TV Remote", "Colour Lamp", "Timer", "Mode"}) {
            add(device);
        }
        // Each tap or dialog below sets one component: stop gives 103, siren3 gives 3, siren2
        // becomes buildinSiren 2, and power gives 39 on channel 1.
        press(row("Blinds").findViewById(R.id.btn_stop));
        press(row("Siren").findViewById(R.id.siren3));
        press(row("Gateway siren").findViewById(R.id.siren2));
        press(row("TV Remote").findViewById(R.id.status));
        choose("power");
        press(row("Colour Lamp").findViewById(R.id.color_filter));
        SeekBar[] rgb = new SeekBar[3];
        int[] n = {0};
        // The predicate stores each SeekBar in visit order and always evaluates false, so the walk
        // covers every view; rgb expects exactly three bars.
        first(dialog().getWindow().getDecorView(), v -> v instanceof SeekBar && (rgb[n[0]++] = (SeekBar) v) == null);
        rgb[0].setProgress(0);
        rgb[1].setProgress(0);
        rgb[2].setProgress(255);
        click(string(R.string.string_button_ok));
        press(row("Timer").findViewById(R.id.status));
        // 2.5 entered for the timer is saved as 25, and 500 for the mode as 5.
        type("2.5");
        press(row("Mode").findViewById(R.id.status));
        type("500");
        press("Previous");
        waitFor(() -> scene("Party") != null, 10);
        assertEquals(103, comp("Party", 261, 0));
        assertEquals(3, comp("Party", 263, 0));
        assertEquals(2, scene("Party").optJSONObject("buildinSiren").optInt("siren_type"));
        assertEquals(39, comp("Party", 274, 1));
        assertEquals(25, comp("Party", 512, 0));
        assertEquals(5, comp("Party", 505, 0));
        assertEquals(0x0000ff00L, comp("Party", 1281, 0)); // blue, dimmer 0
    }

    @Test
    public void thermostatTimerAndPan26ComponentsTakeTheirValuesFromTheirPickers() {
        signIn();
        press("+");
        press(find(R.id.title));
        type("Night");
        for (String device : new String[]{"Fan mode", "Heat mode", "Set point", "Heater Timer", "Relay out", "Switch all"}) {
            add(device);
        }
        // The quick setting applies a PAN26 relay action and is confirmed with OK.
        press(string(R.string.string_UI_pan26_relay_on)); // quick setting: the PAN26 device's action

        click(string(R.string.string_button_ok));
        press(row("Relay box").findViewById(R.id.status));
        choose(string(R.string.string_UI_pan26_relay_off));
        press(row("Relay out").findViewById(R.id.status));
        choose(string(R.string.sensor_status_on));
        press(row("Fan mode").findViewById(R.id.status));
        choose("High");
        press(row("Heat mode").findViewById(R.id.status));
        choose("Cool");
        press(row("Set point").findViewById(R.id.status));
        choose("25℃/77°F");
        press(row("Heater Timer").findViewById(R.id.status));
        ((NumberPicker) first(dialog().getWindow().getDecorView(), v -> v instanceof NumberPicker)).setValue(3);
        text(string(R.string.sensor_status_on)).performClick();
        click(string(R.string.string_button_ok));
        press("Previous");
        waitFor(() -> scene("Night") != null, 10);
        assertEquals(252, comp("Night", 290, 0));
        assertEquals(100, comp("Night", 290, 1));
        assertEquals(3, comp("Night", 291, 1));
        assertEquals(2, comp("Night", 291, 2));
        assertEquals(250, comp("Night", 291, 3));
        assertEquals(0x31, comp("Night", 270, 0)); // 30 min auto reset, on
    }

    @Test
    public void anEmptyOrTakenTitleIsRefused() {
        signIn();
        press("+");
        press("Previous");
        assertEquals(string(R.string.string_message_title_empty), toast());
        press(find(R.id.title));
        type("Evening");
        press("Previous");
        assertEquals(string(R.string.string_message_same_title), toast());
        // The editor's grid stays open after both refusals, and the gateway still holds one scene.
        assertNotNull(find(R.id.grid));
        assertEquals(1, gateway.state().config().optJSONArray("scenes").length());
    }

    @Test
    public void aDeletedSceneLeavesTheGatewayAndTheTab() {
        signIn();
        edit("Evening");
        click(R.id.bottom_delete);
        assertNull(text("Evening")); // before the gateway's own refresh could
        waitFor(() -> scene("Evening") == null, 10);
    }

    @Test
    public void aNewComponentTakesTheFirstFreeTargetId() throws Exception {
        // The seeded comps use target ids 0 and 2, leaving 1 free.
        gatewayScene("Away", 2, 0, "[{\"target\":{\"dev\":258,\"ch\":0,\"home_id\":\"E1A2B3C4\",\"target_id\":0},\"value\":255},"
                + "{\"target\":{\"dev\":260,\"ch\":0,\"home_id\":\"E1A2B3C4\",\"target_id\":2},\"value\":0}]");
        signIn();
        edit("Away");
        add("Kettle");
        press("Previous");
        waitFor(() -> scene("Away") != null && scene("Away").optJSONArray("comps").length() == 3, 10);
        JSONArray comps = scene("Away").getJSONArray("comps");
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < comps.length(); i++) {
            ids.add(comps.getJSONObject(i).getJSONObject("target").getInt("target_id"));
        }
        // Kettle must take id 1, so the three ids are exactly 0, 1 and 2.
        assertEquals(comps.toString(), new HashSet<>(Arrays.asList(0, 1, 2)), ids);
    }

    @Test
    public void aSceneDeletedInLandscapeLeavesTheTab() {
        signIn();
        turn(Configuration.ORIENTATION_LANDSCAPE);
        try {
            edit("Evening");
            // Landscape has its own delete button.
            click(R.id.bottom_delete_land);
            assertNull(text("Evening"));
            waitFor(() -> scene("Evening") == null, 10);
        } finally {
            // Restores portrait even when an assertion fails, so the activity ends as it began.
            turn(Configuration.ORIENTATION_PORTRAIT);
        }
    }

    /** The device turns: the activity handles the change itself (manifest configChanges). */
    private void turn(int orientation) {
        // A copy is changed so the resources' live configuration is left untouched.
        Configuration c = new Configuration(activity.getResources().getConfiguration());
        c.orientation = orientation;
        activity.onConfigurationChanged(c);
        // Lets the relayout finish before the next lookup.
        idle();
    }
}

/*
 * Tests room handling on the device tab against the test gateway: creating, renaming and
 * re-equipping a room, refusing a bad title or a locked gateway, deleting, and opening a device
 * from a room. Helpers prepare the gateway and sign in, type into the rename dialog, and scan the
 * gateway's command log for room bodies. Tests compare those bodies and the stored rooms array
 * with what the screen shows. One room edit can produce three requests: jsondel for removed
 * devices, jsonsetall for the saved room and jsonrename for a new title.
 */
package app.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import app.sensor.ui.DimmerFragment;
import com.bluguard.smarthome.R;
import testsupport.AppTest;

/** Rooms from the device tab: create, edit, refuse a bad title or a locked gateway, delete, open a device. */
public class RoomJobsTest extends AppTest {

    /** Signs in with the room add tile shown (pro_room off) and opens the device tab. */
    private void devices() throws Exception {
        // Applied before sign-in, so the add tile is present when the tab first draws.
        gateway.state().network("setcheckbox=5", "127.0.0.1");
        signIn();
        click(R.id.bottom_device);
        waitFor(() -> text("Hall Light") != null, 5);
    }

    private void rename(String name) {
        click(R.id.room_name);
        // The EditText is searched inside the dialog's own window, which is outside the activity's
        // view tree.
        EditText edit = find(dialog().getWindow().getDecorView(), EditText.class);
        edit.setText(name);
        click(string(R.string.string_button_ok));
    }

    /**
     * Depth-first, checking the view itself before its children, so the first match in tree order
     * is returned; null when there is none.
     */
    private static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The last request of this command about rooms, or null. */
    private String sent(String command) {
        String found = null;
        for (String c : gateway.state().commands()) {
            // Only bodies mentioning rooms count, and the last one wins; there is no waiting, so
            // callers wrap this in waitFor.
            if (c.startsWith("network.cgi " + command + "=") && c.contains("rooms")) {
                // 13 covers "network.cgi " and the "=", leaving just the body.
                found = c.substring(command.length() + 13);
            }
        }
        return found;
    }

    private JSONObject room(String title) throws Exception {
        JSONArray rooms = gateway.state().config().getJSONArray("rooms");
        for (int i = 0; i < rooms.length(); i++) {
            // getString throws when a room has no title.
            if (rooms.getJSONObject(i).getString("title").equals(title)) {
                return rooms.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void newRoomIsSavedWithItsNameIconAndDevices() throws Exception {
        devices();
        press("+");
        rename("Kitchen");
        click(R.id.room_icon);
        GridView icons = find(R.id.icon_grid);
        // The third icon cell (index 2) is expected back as ic_room_7.
        icons.getChildAt(2).findViewById(R.id.Image).performClick();
        idle();
        // The second + adds a device to the room.
        press("+");
        press("Kettle");
        click(R.id.bottom_previous);
        waitFor(() -> sent("jsonsetall") != null, 5);
        JSONObject kitchen = room("Kitchen");
        assertEquals("ic_room_7", kitchen.getString("icon_name"));
        assertEquals(259, kitchen.getJSONArray("targets").getJSONObject(0).getInt("dev"));
        assertNotNull(text("Kitchen"));
    }

    @Test
    public void editedRoomSendsRemovalAdditionCameraAndRename() throws Exception {
        // Seeds a camera and a room linked to it, so the edit can check that the camera survives.
        gateway.state().network("jsonsetall={\"cameras\":[{\"uid\":\"CAMUID0001\",\"password\":\"pw\",\"display\":\"Porch Cam\"}],"
                + "\"rooms\":[{\"title\":\"Living Room\",\"camera\":\"CAMUID0001\"}]}", "127.0.0.1");
        devices();
        click(R.id.room_icon);
        View cell = text("Hall Light");
        // Climbs from the label to the Hall Light cell that holds its delete button.
        while (cell.findViewById(R.id.delete_img) == null) {
            cell = (View) cell.getParent();
        }
        cell.findViewById(R.id.delete_img).performClick();
        idle();
        // The delete is confirmed, and the removal goes out as its own jsondel body.
        click(string(R.string.string_button_ok));
        press("+");
        press("Kettle");
        rename("Lounge");
        click(R.id.bottom_previous);
        // Waits for the rename request, then reads the delete and save bodies alongside it.
        waitFor(() -> sent("jsonrename") != null, 5);
        // The rename body lists the section, the old title and the new title.
        assertEquals("[\"rooms\",\"Living Room\",\"Lounge\"]", sent("jsonrename"));
        JSONObject removed = new JSONObject(sent("jsondel")).getJSONArray("rooms").getJSONObject(0);
        assertEquals(258, removed.getJSONArray("targets").getJSONObject(0).getInt("dev"));
        JSONObject saved = new JSONObject(sent("jsonsetall")).getJSONArray("rooms").getJSONObject(0);
        assertEquals("CAMUID0001", saved.getString("camera"));
        assertEquals(259, saved.getJSONArray("targets").getJSONObject(0).getInt("dev"));
        assertNull(room("Living Room"));
        assertEquals("CAMUID0001", room("Lounge").getString("camera"));
        // The grid shows the new title within 3 s.
        waitFor(() -> text("Lounge") != null, 3);
    }

    @Test
    public void emptyOrDuplicateTitleIsRefused() throws Exception {
        devices();
        press("+");
        click(R.id.bottom_previous);
        assertEquals(string(R.string.string_message_title_empty), toast());
        rename("Living Room");
        click(R.id.bottom_previous);
        assertEquals(string(R.string.string_message_same_title), toast());
        // Neither refusal may send a rooms body.
        assertNull(sent("jsonsetall"));
    }

    @Test
    public void deletedRoomLeavesGatewayAndGrid() throws Exception {
        devices();
        click(R.id.room_icon);
        click(R.id.bottom_delete);
        waitFor(() -> sent("jsondel") != null, 5);
        // The delete body names only the room's title.
        assertEquals("{\"rooms\":[{\"title\":\"Living Room\"}]}", sent("jsondel"));
        assertEquals(0, gateway.state().config().getJSONArray("rooms").length());
        assertNull(text("Living Room"));
    }

    @Test
    public void lockedGatewayKeepsTheRoom() throws Exception {
        // With the lock on, delete shows the locked helper message instead of sending.
        gateway.state().network("setenablelock=1", "127.0.0.1");
        devices();
        click(R.id.room_icon);
        click(R.id.bottom_delete);
        assertNotNull(text(string(R.string.dialog_helper_locked)));
        assertNull(sent("jsondel"));
        assertNotNull(room("Living Room"));
    }

    @Test
    public void deviceInARoomOpensItsDetailScreen() throws Exception {
        devices();
        click(R.id.room_icon);
        View v = text("Lamp");
        // Climbs from the Lamp label to the cell holding its device icon.
        while (v.findViewById(R.id.device_icon) == null) {
            v = (View) v.getParent();
        }
        v.findViewById(R.id.device_icon).performClick();
        idle();
        // The detail screen is a fragment added under the tag "sensor".
        assertTrue(activity.getFragmentManager().findFragmentByTag("sensor") instanceof DimmerFragment);
    }
}

/*
 * Tests the device screen that SensorDetailFragment shares with every device, through the "Hall
 * Light" switch and a few other seeded devices. It covers rename and room changes, and deletion
 * behind a confirmation and the gateway password. Deletion uses exclude or removefailnode
 * depending on the device and the gateway version. It also covers configuration parameters,
 * switch-all mode, association groups, the info, chart and log pages, and the lock that blocks
 * leaving. Each test opens the tile with openScreen, acts through tap and setText, and checks both
 * the logged requests and the state the server keeps afterwards.
 */
package app.sensor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import com.bluguard.smarthome.R;

/** The jobs every device screen shares (SensorDetailFragment), through the switch "Hall Light" (uid 258). */
public class SensorDetailJobsTest extends SensorDetailScreenTest {

    /**
     * Reads the text of a shown view found by id, unlike the inherited text(String), which finds a
     * view by its text.
     */
    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * Walks the delete flow: confirms the first dialog, types into whichever field has focus in
     * the password dialog, then confirms that one.
     */
    private void delete(String password) {
        tap(R.id.bottom_delete);
        click(string(R.string.string_button_ok));
        ((EditText) dialog().getCurrentFocus()).setText(password);
        click(string(R.string.string_button_ok));
    }

    @Test
    public void renameAndRoomAreSavedOnBack() throws Exception {
        openScreen("Hall Light");
        assertEquals("Off", text(R.id.status));
        tap(R.id.sensor_title);
        ((EditText) dialog().findViewById(R.id.editText1)).setText("Porch Lamp");
        click(string(R.string.string_button_ok));
        ((Spinner) scrollTo(R.id.spinner)).setSelection(0);
        // Nothing is sent for the new name while the screen is open; the wait after back checks
        // targetNames and rooms together, since both are saved on leaving.
        assertNull(gateway.state().lastControl("Porch Lamp"));
        tap(R.id.bottom_previous);
        waitFor(() -> gateway.state().config().optJSONObject("targetNames").optString("E1A2B3C4.258.0").equals("Porch Lamp")
                && !gateway.state().config().optJSONArray("rooms").optJSONObject(0).toString().contains("\"dev\":258"), 5);
        waitFor(() -> text("Porch Lamp") != null, 5);
    }

    @Test
    public void deleteAsksConfirmationAndTheGatewayPassword() throws Exception {
        openScreen("Hall Light");
        delete("wrong");
        assertNotNull(text(string(R.string.string_message_password_not_correct)));
        click(string(R.string.string_button_ok));
        delete(PASSWORD);
        assertEquals("E1A2B3C4", control("deldevice").getString("home_id"));
        waitFor(() -> gateway.state().device(258) == null && text("Hall Light") == null, 5);
    }

    @Test
    public void zigbeeDimmersAreExcluded() throws Exception {
        openScreen("Colour Lamp");
        delete(PASSWORD);
        assertEquals("ZB00A1B2", control("exclude").getString("home_id"));
        assertNull(gateway.state().lastControl("deldevice"));
    }

    @Test
    public void anOlderGatewayRemovesTheFailedNode() throws Exception {
        reseed("\"swversion\": \"2.1\"", "\"swversion\": \"1.9\"");
        openScreen("Hall Light");
        delete(PASSWORD);
        assertEquals(258, control("removefailnode").getInt("uid"));
        waitFor(() -> gateway.state().device(258) == null && find(R.id.sensor_title) == null, 10);
    }

    @Test
    public void configurationParameterIsWrittenWithinItsRangesAndReadBack() throws Exception {
        openScreen("Hall Light");
        setText(R.id.editText_param, "300");
        setText(R.id.editText_size, "3");
        // Input is kept in range as it is typed: parameter 300 reads back as 255, and size 3 as 4.
        assertEquals("255/4", text(R.id.editText_param) + "/" + text(R.id.editText_size));
        setText(R.id.editText_param, "3");
        setText(R.id.editText_size, "2");
        setText(R.id.editText_value, "-5");
        tap(R.id.text_write);
        assertNull(gateway.state().lastControl("configuration_set"));
        setText(R.id.editText_value, "300");
        tap(R.id.text_write);
        // Value 300 with size 2 is sent as two bytes after parameter and size: 300 = 1 × 256 + 44.
        assertEquals("[3,2,1,44]", control("configuration_set").get("val").toString());
        setText(R.id.editText_value, "");
        // Clearing the field first means that reading 300 again can only come from the read reply.
        tap(R.id.text_read);
        waitFor(() -> "300".equals(text(R.id.editText_value)), 5);
    }

    @Test
    public void switchAllModeIsSent() throws Exception {
        openScreen("Hall Light");
        tap(R.id.btn_switch_mode);
        ((CheckBox) scrollTo(R.id.exclude_all_on)).performClick();
        assertEquals("[1]", control("all_switch_set").get("val").toString());
    }

    @Test
    public void associationGroupsAddAndRemoveNodes() throws Exception {
        openScreen("Hall Light");
        tap(R.id.btn_associate);
        scrollTo(R.id.device_grid);
        assertNotNull(text("Gateway"));
        tap(R.id.layout_add_device);
        scrollTo(R.id.add_device_grid);
        tapIn("Kettle", R.id.background);
        // The add is checked on the gateway's device record, whose associated_node_id list must
        // become [1,3]; the removal is checked on its request alone.
        waitFor(() -> gateway.state().device(258).toString().contains("\"associated_node_id\":[1,3]"), 5);
        scrollTo(R.id.device_grid);
        tapIn("Kettle", R.id.delete_img);
        assertEquals("[1,3]", control("association_remove").get("val").toString());

        tap(R.id.btn_multi_associate);
        tap(R.id.layout_multi_add_gateway);
        waitFor(() -> gateway.state().device(258).toString().contains("{\"node_id\":1,\"endpoint\":1}"), 5);
    }

    @Test
    public void infoRowsChartAndLog() throws Exception {
        openScreen("Hall Light");
        tap(R.id.btn_info);
        scrollTo(R.id.info_detail);
        for (String row : new String[]{"UID: 258", "Home ID: E1A2B3C4", "Manufacturer: 134", "Product: 3"}) {
            assertNotNull(row + " not in " + texts(), text(row));
        }
        tap(R.id.btn_cloud);
        assertEquals("https://sensor-charts.example/gateway/sensorChart/001122AABBCC/258/0",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // A report for device 258 reaches the log list only after the app polls, so the count is
        // awaited, while clearing empties it at once.
        gateway.state().report(258, 0, 255, 0);
        ListView log = scrollTo(R.id.listView);
        waitFor(() -> log.getCount() > 0, 10);
        tap(R.id.btn_clear);
        assertEquals(0, log.getCount());
    }

    @Test
    public void backIsBlockedWhileTheGatewayIsLocked() throws Exception {
        // The lock is set on the gateway before sign-in, so the screen opens locked and still
        // shows its title after back.
        gateway.state().network("setenablelock=1", "127.0.0.1");
        openScreen("Hall Light");
        tap(R.id.bottom_previous);
        assertNotNull(find(R.id.sensor_title));
    }
}

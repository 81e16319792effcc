/*
 * Exercises the device tab after signing in to the local gateway. It covers tiles spread over
 * ViewPager pages, taps that change channels, detail screens updated by gateway reports, the "+"
 * menu for including devices and adding cameras, long-press reordering, and room filtering.
 * Helpers find a tile by climbing from its label to the view with id background, then click it,
 * read its status, or page until a label shows. Each UI action is checked where it lands: in the
 * gateway's channel values, commands, config or saved userData.
 */
package app.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

import app.sensor.ui.DimmerFragment;
import com.bluguard.smarthome.R;
import testsupport.AppTest;

/** The device tab from the start: grids and pages, tile taps, detail screens, adding, reordering, room filter. */
public class DeviceJobsTest extends AppTest {

    /**
     * Waiting for Hall Light means the first page of tiles has loaded.
     */
    private void devices() {
        signIn();
        click(R.id.bottom_device);
        waitFor(() -> text("Hall Light") != null, 5);
    }

    /**
     * Climbs parents from the label up to the view with id background, the tile's root; only
     * labels inside a tile may be passed, and a missing label fails with every shown text listed.
     */
    private View tile(String name) {
        View v = text(name);
        assertNotNull(name + " not in " + texts(), v);
        while (v.getId() != R.id.background) {
            v = (View) v.getParent();
        }
        return v;
    }

    /**
     * Reads the status line inside the tile, e.g. the on text or "40 %".
     */
    private String status(String name) {
        return ((TextView) tile(name).findViewById(R.id.device_status)).getText().toString();
    }

    private void tap(String name) {
        tile(name).performClick();
        idle();
    }

    /**
     * A negative index means the last page, count minus one; with 4 pages, -1 gives index 3. false
     * turns off the scroll animation so the page is shown at once.
     */
    private void page(int index) {
        ViewPager pager = find(R.id.device_viewpager);
        pager.setCurrentItem(index < 0 ? pager.getAdapter().getCount() - 1 : index, false);
        idle();
    }

    /** Pages through the device grid until this text shows; false when no page has it. */
    private boolean seek(String name) {
        // If the text is already on screen no page is changed; otherwise pages 0 to count-1 are
        // shown in turn until it appears, and the final check covers the last page too.
        int pages = ((ViewPager) find(R.id.device_viewpager)).getAdapter().getCount();
        for (int i = 0; i < pages && text(name) == null; i++) {
            page(i);
        }
        return text(name) != null;
    }

    /** The first count tile keys of the order saved on the gateway, each followed by a space. */
    private String savedOrder(int count) throws Exception {
        // targetDatas holds the saved tile order; each key is followed by a space, giving strings
        // like "E1A2B3C4.260.0 E1A2B3C4.261.0 " that tests compare whole.
        JSONArray datas = gateway.state().userData().getJSONArray("targetDatas");
        StringBuilder keys = new StringBuilder();
        for (int i = 0; i < count; i++) {
            keys.append(datas.getJSONObject(i).getString("key")).append(' ');
        }
        return keys.toString();
    }

    /** The "+" tile on the last page, then an entry of its list. */
    private void add(String option) {
        // The "+" tile sits on the last page, so that page is shown before pressing it.
        page(-1);
        press("+");
        ListView list = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Items are matched by their text; performItemClick passes getChildAt(i), so the entry
            // must be one of the list's laid-out rows.
            if (option.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        // Reached only when no entry matches; the test fails and names the option.
        fail("no " + option);
    }

    /**
     * Depth-first, pre-order, so the EditTexts come out in layout order.
     */
    private static void edits(View v, List<EditText> out) {
        if (v instanceof EditText) {
            out.add((EditText) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                edits(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private void positive() {
        ((AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void gridsPageThroughTheDevicesAndShowTheRoomsAndTheClock() {
        devices();
        ViewPager pager = find(R.id.device_viewpager);
        // At least three pages are expected, and the page indicator is present.
        assertTrue(pager.getAdapter().getCount() >= 3);
        assertNotNull(find(R.id.device_indicator));
        // Temperature is not on the first page; after moving to page 1 it shows, Hall Light is
        // gone and the room name Living Room stays.
        assertNull(text("Temperature"));
        page(1);
        waitFor(() -> text("Temperature") != null, 2);
        assertNull(text("Hall Light"));
        assertNotNull(text("Living Room"));
        String clock = ((TextView) find(R.id.title2)).getText().toString();
        // The clock title must be a four-digit year, then two-digit fields, with slashes in the
        // date and colons in the time.
        assertTrue(clock, clock.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void tappingTilesSwitchesThemAtTheGateway() {
        devices();
        tap("Hall Light");
        // A tap is confirmed first at the gateway, where the channel must read 255, then on the
        // tile as the on status.
        waitFor(() -> gateway.state().channelValue(258, 0) == 255, 5);
        waitFor(() -> status("Hall Light").equals(string(R.string.sensor_status_on)), 5);

        // The gateway siren tile must send a syssound control.
        tap(string(R.string.sensor_name_gateway_siren));
        waitFor(() -> gateway.state().lastControl("syssound") != null, 5);

        // The curtain may be on a later page; its taps alternate, the first setting sub-channel 1
        // and showing open, the second setting sub-channel 2 and showing close.
        seek("Window Curtain");
        tap("Window Curtain");
        waitFor(() -> gateway.state().channelValue(276, 1) == 255, 5);
        assertEquals(string(R.string.sensor_status_open), status("Window Curtain"));
        tap("Window Curtain");
        waitFor(() -> gateway.state().channelValue(276, 2) == 255, 5);
        assertEquals(string(R.string.sensor_status_close), status("Window Curtain"));
    }

    @Test
    public void iconOpensTheDetailScreenAndGatewayChangesReachTileAndScreen() throws Exception {
        devices();
        // The icon, not the whole tile, opens the detail screen: a DimmerFragment under tag
        // "sensor".
        tile("Lamp").findViewById(R.id.device_icon).performClick();
        idle();
        Fragment detail = activity.getFragmentManager().findFragmentByTag("sensor");
        assertTrue(String.valueOf(detail), detail instanceof DimmerFragment);
        assertNull(text("40 %"));
        // A report of 40 from the gateway must reach the open screen as "40 %" and, once it is
        // dismissed, the tile's status too.
        gateway.state().report(260, 0, 40, 0);
        waitFor(() -> text("40 %") != null, 5);
        ((DialogFragment) detail).dismiss();
        idle();
        assertEquals("40 %", status("Lamp"));
    }

    @Test
    public void includingADeviceAddsItsTile() {
        devices();
        add(string(R.string.string_message_include_device));
        // Confirming sends an "include" command; the new switch tile may take up to 15 s, and seek
        // is repeated on each poll.
        positive();
        waitFor(() -> gateway.state().commands().toString().contains("\"include\""), 5);
        waitFor(() -> seek(string(R.string.sensor_name_switch)), 15);
    }

    @Test
    public void addingACameraStoresItAndAddsItsTile() throws Exception {
        devices();
        add(string(R.string.string_UI_add_camera));
        List<EditText> fields = new ArrayList<>();
        edits(dialog().getWindow().getDecorView(), fields);
        // The fields are name, UID and password in layout order.
        fields.get(0).setText("Porch Cam");
        fields.get(1).setText("ABCD1234EFGH5678");
        fields.get(2).setText("pw");
        positive();
        // Waits until the gateway config holds exactly one camera, then checks it has the typed
        // UID and that a tile with its name appears.
        waitFor(() -> gateway.state().config().optJSONArray("cameras").length() == 1, 5);
        assertEquals("ABCD1234EFGH5678", gateway.state().config().getJSONArray("cameras").getJSONObject(0).getString("uid"));
        waitFor(() -> seek("Porch Cam"), 10);
    }

    @Test
    public void reorderMovesTheChosenTilesAndSavesTheOrder() throws Exception {
        devices();
        // A long press enters move mode; taps then choose Hall Light and Kettle, OK confirms them,
        // and the next tap on Siren with OK places them.
        tile("Hall Light").performLongClick();
        idle();
        tap("Hall Light");
        tap("Kettle");
        click(R.id.move_device_ok);
        tap("Siren");
        click(R.id.move_device_ok);
        // The save is detected when the first saved key ends in .260.0; the first six keys are
        // then compared as one string, and on screen Thermostat must come before Hall Light.
        waitFor(() -> gateway.state().userData().optJSONArray("targetDatas").optJSONObject(0).optString("key").endsWith(".260.0"), 5);
        assertEquals("E1A2B3C4.260.0 E1A2B3C4.261.0 E1A2B3C4.262.0 E1A2B3C4.258.0 E1A2B3C4.259.0 E1A2B3C4.263.0 ", savedOrder(6));
        List<String> shown = texts();
        assertTrue(shown.toString(), shown.indexOf("Thermostat") < shown.indexOf("Hall Light"));
    }

    @Test
    public void aTileMovedBehindAHiddenChannelLandsBeforeTheTappedOne() throws Exception {
        devices();
        tile("Hall Light").performLongClick();
        idle();
        tap("Hall Light");
        click(R.id.move_device_ok);
        // Heat mode may sit on another page; seek must find it before it is tapped as the target.
        assertTrue(seek("Heat mode"));
        tap("Heat mode");
        click(R.id.move_device_ok);
        waitFor(() -> gateway.state().userData().optJSONArray("targetDatas").toString().contains(".291.2"), 5);
        String keys = savedOrder(gateway.state().userData().getJSONArray("targetDatas").length());
        // The saved order must have Hall Light's key directly before the key of the channel ending
        // .291.2, that is before the tapped one.
        assertTrue(keys, keys.contains("E1A2B3C4.258.0 E1A2B3C4.291.2 "));
    }

    @Test
    public void tappingARoomNameFiltersTheDevices() {
        devices();
        // The first tap on a room name keeps only that room's tiles, so Kettle goes; a second tap
        // on it clears the filter.
        click("Living Room");
        assertNull(text("Kettle"));
        assertNotNull(text("Hall Light"));
        assertNotNull(text("Colour Lamp"));
        click("Living Room");
        assertNotNull(text("Kettle"));
    }
}

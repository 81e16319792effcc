/*
 * Drives the signed-in app against a local gateway server and checks how it reacts to gateway
 * events. Each test makes the gateway raise something (an event code, a channel report, a config
 * change from another client, a restart), then polls the screen or the gateway's log of received
 * requests until the expected change appears. The helpers share two pieces of state: the
 * activity's current views, and the ordered command list in gateway.state(). "Sent after the
 * event" is checked by comparing a request's last position in that list with the list's size taken
 * just before the event.
 */
package alnenix.com.Main.MainProgram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.view.DialogHelper;
import com.bluguard.smarthome.R;
import gateway.GatewayServer;
import testsupport.AppTest;

/** The gateway's events as EventProcessor handles them, one group of event codes a test. */
public class EventJobsTest extends AppTest {

    /** Signs in, opens the device tab and waits until the first event (the push registration's) is past. */
    private void devices() {
        signIn();
        click(R.id.bottom_device);
        // Global_Value.currentSeq rising above zero shows the app has taken at least one event
        // sequence number. Tests that raise events afterwards therefore do not race the start-up
        // poll.
        waitFor(() -> text("Hall Light") != null && Global_Value.currentSeq > 0, 10);
    }

    /**
     * Steps through every page without animation and idles the main looper so each page's views
     * exist before searching. It returns at the first page showing the text and leaves the pager
     * there. If no page shows it, the pager is left on the last page and the result is false.
     */
    private boolean onSomePage(String name) {
        ViewPager pager = find(R.id.device_viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            ShadowLooper.idleMainLooper();
            if (text(name) != null) {
                return true;
            }
        }
        return false;
    }

    /** The "+" tile, its include entry, the PIN, Include. */
    private void include(String pin) {
        // The result is not checked; the call only leaves the pager on the page that holds the "+"
        // tile, so the press can find it.
        onSomePage("+");
        press("+");
        ListView list = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // The list items must be the plain strings of the menu. Every matching entry is
            // clicked, not just the first.
            if (string(R.string.string_message_include_device).equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        // The dialog's input field is reached through a static field of DialogHelper. An empty PIN
        // takes the path without a DSK confirmation, as the first include in the inclusion test
        // shows.
        DialogHelper.inputField.setText(pin);
        ((AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String status(String name) {
        View v = text(name);
        // Walks up from the label to the tile's root view, the one with id background. The tile
        // must be on the current page: with no matching label, text(name) gives null and the walk
        // fails.
        while (v.getId() != R.id.background) {
            v = (View) v.getParent();
        }
        return ((TextView) v.findViewById(R.id.device_status)).getText().toString();
    }

    private String text(int id) {
        TextView v = find(id);
        // Returns "" rather than null for an absent view, so callers can use startsWith before the
        // view is laid out.
        return v == null ? "" : v.getText().toString();
    }

    private int index(String command) {
        List<String> sent = gateway.state().commands();
        // Searches from the newest entry, so the result is the last position of a request
        // containing the text, or -1. For example, with entries [getdevice, abort, getdevice],
        // index("getdevice") is 2.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).contains(command)) {
                return i;
            }
        }
        return -1;
    }

    /** The gateway reports this code; the app then sends this request. */
    private void refreshes(int code, int uid, String request) throws Exception {
        // With 12 commands already logged, a matching request at position 12 or later passes. An
        // older match at position 5 does not.
        int before = gateway.state().commands().size();
        gateway.state().gatewayEvent(code, uid, "E1A2B3C4", null);
        waitFor(() -> index(request) >= before, 5);
    }

    @Test
    public void inclusionAndExclusionEventsLeadTheDialogsAndTheDevices() throws Exception {
        devices();
        // No PIN: the include runs without the DSK dialog, showing "configuring" until the gateway
        // reports the inclusion.
        include("");
        String configuring = string(R.string.dialog_helper_configuring);
        waitFor(() -> text(configuring) != null, 5);
        waitFor(() -> text(configuring) == null && string(R.string.string_message_included).equals(toast()), 5);
        // Both sides are last positions, so the abort must follow the most recent include request.
        assertTrue(index("\"cmd\":\"abort\"") > index("\"cmd\":\"include\""));
        // the inclusion's device refresh rebuilds the pages: the new tile shows before the next "+"
        waitFor(() -> onSomePage(string(R.string.sensor_name_switch)), 5);

        // With a PIN, the DSK dialog appears. Its OK must send set_zwave_dsk carrying the typed
        // PIN as val.
        include("12345");
        waitFor(() -> text(string(R.string.dialog_helper_dsk_title)) != null, 5);
        click(string(R.string.string_button_ok));
        assertEquals("12345", control("set_zwave_dsk").getString("val"));
        String motion = string(R.string.sensor_name_pir);
        waitFor(() -> onSomePage(motion) && dialog() == null, 15);

        // The gateway itself reports an exclude of uid 277. The app must toast it and drop the
        // motion tile from every page.
        gateway.state().sdk("{\"control\":{\"cmd\":\"exclude\",\"uid\":277}}");
        waitFor(() -> string(R.string.string_message_excluded).equals(toast()) && !onSomePage(motion), 5);
    }

    @Test
    public void aZwaveErrorShowsOnceAndTheEventsBehindItAreHandled() throws Exception {
        devices();
        String error = string(R.string.dialog_helper_zwave_error);
        gateway.state().gatewayEvent(4208, 258, "E1A2B3C4", null);
        waitFor(() -> text(error) != null, 5);
        // Event 4209 and a channel report arrive while the 4208 error dialog is still open. The
        // status check proves they are handled behind it.
        gateway.state().gatewayEvent(4209, 258, "E1A2B3C4", null);
        gateway.state().report(258, 0, 255, 0);
        waitFor(() -> status("Hall Light").equals(string(R.string.sensor_status_on)), 5);
        click(string(R.string.string_button_ok));
        // Several idles let any posted follow-up run. If the error dialog reopened after OK, its
        // text would still be found.
        for (int i = 0; i < 4; i++) {
            idle();
        }
        assertNull(text(error));
    }

    @Test
    public void changesMadeElsewhereRefreshTheDevices() throws Exception {
        devices();
        refreshes(5004, 0, "network.cgi jsongetuserdata");
        refreshes(5003, 0, "network.cgi jsongetall");
        refreshes(5100, 258, "getdevice");
        // The request is matched only by its uid field, since codes 5200 and 5007 are checked by
        // the device they name.
        refreshes(5200, 259, "\"uid\":259");
        refreshes(5007, 260, "\"uid\":260");
        // The getdevice request from code 5100 is expected to carry the event's home id.
        assertEquals("E1A2B3C4", control("getdevice").getString("home_id"));
        refreshes(1040, 0, "get_all_device");
        refreshes(1041, 0, "get_all_device");
        refreshes(4124, 0, "getinterface");
    }

    @Test
    public void theSceneScheduleMovesTheSceneBar() throws Exception {
        devices();
        SeekBar bar = activity.findViewById(R.id.seek_scene);
        // 30 s after the event: the schedule time counts milliseconds after the event time's last six digits
        gateway.state().gatewayEvent(5005, 0, "", new JSONObject().put("timeStamp", 1700123456L).put("Scene_schedule_time", 123486000L));
        waitFor(() -> bar.getProgress() == 3000, 5);
    }

    @Test
    public void theTabsShowTheGatewaysClock() throws Exception {
        // Read as Unix seconds, 1262347200 is noon UTC on 2010-01-01. The date therefore stays the
        // same in any time zone within twelve hours of UTC.
        gateway.state().setClock(1262347200L);
        signIn();
        waitFor(() -> text(R.id.title2).startsWith("2010/01/01 "), 5);
        click(R.id.bottom_device);
        waitFor(() -> text(R.id.title2).startsWith("2010/01/01 "), 5);
    }

    @Test
    public void aCheckboxChangedElsewhereReachesTheSettings() throws Exception {
        devices();
        int before = gateway.state().commands().size();
        // another phone protects scenes and settings and turns the siren on; rooms, macros and hidden scenes open
        gateway.state().network("jsonsetcheckbox=208", "127.0.0.1");
        CheckBox[] boxes = {activity.findViewById(R.id.chb_scene), activity.findViewById(R.id.chb_setting),
                activity.findViewById(R.id.chb_room), activity.findViewById(R.id.chb_macro), activity.findViewById(R.id.chb_hidden_macro_scene)};
        waitFor(() -> boxes[0].isChecked() && boxes[1].isChecked() && !boxes[2].isChecked() && !boxes[3].isChecked()
                && !boxes[4].isChecked(), 5);
        // After the checkbox change, the app must also fetch the full configuration and the
        // interfaces again.
        waitFor(() -> index("network.cgi jsongetall") >= before && index("getinterface") >= before, 5);
    }

    @Test
    public void theCountersLetTheNextSignInUseTheSavedConfiguration() throws Exception {
        // The saved-configuration path in this test needs external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        devices();
        // Renames uid 258, channel 0, through another client. The later sign-in must show this
        // name without fetching the configuration again.
        gateway.state().network("jsonsetall={\"targetNames\":{\"E1A2B3C4.258.0\":\"Entry Light\"}}", "127.0.0.1");
        waitFor(() -> text("Entry Light") != null, 10);
        activity.findViewById(R.id.btn_logout).performClick();
        idle();
        follow(LoginActivity.class);
        // Taken after logout, so the slice below covers only the second sign-in's requests.
        int before = gateway.state().commands().size();
        login(address, USER, PASSWORD);
        follow(MainActivity.class);
        waitFor(() -> find(R.id.scene_viewpager) != null, 20);
        waitForStartUp(before);
        click(R.id.bottom_device);
        waitFor(() -> text("Entry Light") != null, 5);
        // nothing loaded before the first event poll; a config change that comes after it may ask for a reload
        List<String> sent = gateway.state().commands();
        // The slice ends at the last exact "jsongetevent=0" request and needs one to exist;
        // lastIndexOf returning -1 would make subList throw. List.contains below needs exact
        // matches, unlike index().
        List<String> startUp = sent.subList(before, sent.lastIndexOf("network.cgi jsongetevent=0"));
        assertFalse(startUp.contains("network.cgi jsongetall"));
        assertFalse(startUp.contains("network.cgi jsongetuserdata"));
    }

    @Test
    public void aRestartedOlderGatewayIsFollowedFromItsFirstEvent() throws Exception {
        String seed = new String(Files.readAllBytes(Paths.get(GatewayServer.DEFAULT_SEED)), StandardCharsets.UTF_8);
        Path file = Files.createTempFile("seed", ".json");
        // Only the version text of the seed changes, so the restarted server reports itself as an
        // older gateway.
        Files.write(file, seed.replace("\"swversion\": \"2.1\"", "\"swversion\": \"1.9\"").getBytes(StandardCharsets.UTF_8));
        gateway.stop();
        gateway = new GatewayServer();
        // Port 0 lets the server pick a free port, which start returns. Every host property is
        // then pointed at it, so no request reaches the old server.
        address = "127.0.0.1:" + gateway.start(0, USER, PASSWORD, file.toString());
        for (String host : new String[]{"cloud", "weather", "setup", "internet"}) {
            System.setProperty("smarthome." + host + ".host", address);
        }
        devices();
        gateway.state().report(258, 0, 255, 0);
        waitFor(() -> status("Hall Light").equals(string(R.string.sensor_status_on)), 5);
        gateway.state().restart();
        ImageView life = activity.findViewById(R.id.lifelight);
        // After the restart, the life light must switch to the booting drawable.
        waitFor(() -> shadowOf(life.getDrawable()).getCreatedFromResId() == R.drawable.lifelight_booting, 5);
        gateway.state().report(258, 0, 0, 0);
        // The off report comes from the restarted gateway. Seeing it applied, with the light back
        // on, shows the app follows the new event sequence rather than waiting for the old
        // numbers.
        waitFor(() -> status("Hall Light").equals(string(R.string.sensor_status_off))
                && shadowOf(life.getDrawable()).getCreatedFromResId() == R.drawable.lifelight_on, 5);
    }
}

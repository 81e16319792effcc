/*
 * Exercises the settings tab end to end against a GatewayServer on localhost. Each test opens the
 * tab through openSettings, taps controls on the SettingFragment's own view and answers dialogs.
 * It then waits until the expected command appears in the gateway's command log, and checks the
 * stored setting or the text the page reads back. view and tap reach the settings page, sent and
 * log read the command log, and all and collect gather a dialog's views. reseed restarts the
 * server on an edited seed and must run before openSettings, because signing in connects to the
 * address it sets.
 */
package app.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Defined.NTP;
import alnenix.com.Main.MainProgram.LoginActivity;
import alnenix.com.Main.MainProgram.MainActivity;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Util.GPSService;
import com.bluguard.smarthome.R;
import gateway.GatewayServer;
import testsupport.AppTest;

/** The settings tab from the start: each setting goes to the gateway stand-in and is read back. */
public class SettingJobsTest extends AppTest {

    /** Signs in, opens the settings tab and turns down the firmware update that the tab's first check offers. */
    private void openSettings() {
        // Opening the tab checks the firmware and offers an update; cancelling it here keeps that
        // dialog from covering the controls the tests tap next.
        signIn();
        click(R.id.bottom_setting);
        waitFor(() -> text(string(R.string.string_message_update_firmware)) != null, 10);
        click(string(R.string.string_button_cancel));
    }

    /** A view of the settings page (ids such as "title" stand in the other tabs too). */
    @SuppressWarnings("unchecked")
    private <V extends View> V view(int id) {
        // The lookup stays inside the SettingFragment's view because the same ids exist in other
        // tabs' layouts, where a global find could land first.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) return (V) f.getView().findViewById(id);
        }
        throw new AssertionError("no settings page");
    }

    private String textOf(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void tap(int id) {
        tap(view(id));
    }

    /** Scrolls to a shown control and taps it. */
    private void tap(View v) {
        // A control that is not shown fails at once instead of being clicked blindly; the
        // rectangle request then scrolls the page so the whole control is on screen, and each idle
        // lets that scroll and then the click handler run.
        assertTrue(v + " hidden", v.isShown());
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        idle();
        v.performClick();
        idle();
    }

    private String log() {
        // The whole log as one string, so tests can compare positions of commands with indexOf and
        // lastIndexOf.
        return gateway.state().commands().toString();
    }

    private void sent(String command) {
        // Commands arrive asynchronously after a tap, so this polls for up to 30 before failing.
        waitFor(() -> gateway.state().commands().contains(command), 30);
    }

    private String setting(String key) {
        return gateway.state().setting(key);
    }

    private void ok() {
        click(string(R.string.string_button_ok));
    }

    /** Picks an entry of the list dialog on top. */
    private void choose(String item) {
        ListView list = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // The first item whose toString equals the label is clicked, with no row view and
            // position used as id.
            if (item.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + item);
    }

    /** The views of this type in the dialog on top, in layout order. */
    private <V extends View> List<V> all(Class<V> type) {
        List<V> out = new ArrayList<>();
        // Collection starts at the dialog's decor view, so index 0 is the first view of that type
        // in layout order; the time, wifi and password tests rely on this.
        collect(dialog().getWindow().getDecorView(), type, out);
        return out;
    }

    private static <V extends View> void collect(View v, Class<V> type, List<V> out) {
        // A matching view is added before its children are visited, giving pre-order.
        if (type.isInstance(v)) out.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    interface SeedEdit {
        /**
         * Declared to throw so that seed edits can call JSON methods that throw checked
         * exceptions.
         */
        void apply(JSONObject seed) throws Exception;
    }

    /** Restarts the stand-in on a changed copy of the seed (before signing in). */
    private void reseed(SeedEdit edit) throws Exception {
        // The default seed is read fresh each time, so edits never pile up across tests; the
        // edited copy is written to the app's cache directory.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(GatewayServer.DEFAULT_SEED)), "UTF-8"));
        edit.apply(seed);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "seed.json");
        Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
        // The old server stops first; the new one starts on port 0 so a free port is chosen, and
        // the returned port forms the new address.
        gateway.stop();
        gateway = new GatewayServer();
        address = "127.0.0.1:" + gateway.start(0, USER, PASSWORD, file.getPath());
        // Cloud, weather, setup and internet hosts all point at the new address, so every request
        // the app makes reaches this one server.
        for (String p : new String[]{"smarthome.cloud.host", "smarthome.weather.host", "smarthome.setup.host", "smarthome.internet.host"}) {
            System.setProperty(p, address);
        }
    }

    @Test
    public void infoRowsShowTheGatewayAndTheHostNameIsSetAndReadBack() {
        openSettings();
        tap(R.id.btn3);
        // The host name row fills asynchronously; the other info rows are compared only once it
        // has arrived.
        waitFor(() -> textOf(R.id.editText3_6).equals("home-gateway"), 5);
        assertEquals("Home", textOf(R.id.title));
        assertEquals("1.0", textOf(R.id.editText2_2));
        assertEquals("2.1 API_2.1.0 RF_1.0.3", textOf(R.id.editText3_1));
        assertEquals(address, textOf(R.id.editText3_5));
        tap(R.id.btn3_6);
        setText(R.id.editText, "attic-gw");
        ok();
        sent("network.cgi sethostname=attic-gw");
        assertEquals("attic-gw", setting("hostname"));
        // A gethostname logged after the first sethostname shows the field now holds the value
        // read back from the gateway, not the typed text.
        waitFor(() -> log().lastIndexOf("gethostname") > log().indexOf("sethostname"), 5);
        assertEquals("attic-gw", textOf(R.id.editText3_6));
    }

    @Test
    public void languageIsSavedAndTheAppRestartsInIt() {
        openSettings();
        tap(R.id.btn2);
        assertEquals("English", textOf(R.id.editText2_1));
        tap(R.id.btn2_1);
        choose("Deutsch");
        // Choosing a language restarts at the login screen; the code is saved under lang in the
        // home_mate preferences and applied to the resources' locale.
        follow(LoginActivity.class);
        assertEquals("de", activity.getSharedPreferences("home_mate", 0).getString("lang", ""));
        assertEquals("de", activity.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void pushUserRecordIsStoredOnTheGateway() {
        openSettings();
        tap(R.id.btn1);
        ((TextView) view(R.id.editText1_1)).setText("alice");
        ((TextView) view(R.id.editText1_2)).setText("alice@example.com");
        ((TextView) view(R.id.editText1_3)).setText("secret1");
        // Tapping editText1_4 submits the form; the stored record is then found in
        // registeredDevices by this app's token.
        tap(R.id.editText1_4);
        waitFor(() -> gateway.state().config().toString().contains("alice@example.com"), 5);
        JSONArray devices = gateway.state().config().optJSONArray("registeredDevices");
        String record = "";
        for (int i = 0; i < devices.length(); i++) {
            if (devices.optJSONObject(i).optString("token").equals(Global_Value.mRegisteredDevice.token)) record = devices.optJSONObject(i).toString();
        }
        // record stays empty when no token matches, and the message shows what was found.
        assertTrue(record, record.contains("\"username\":\"alice\"") && record.contains("\"password\":\"secret1\""));
    }

    @Test
    public void firmwareCheckUpdatesWithItsProgress() {
        openSettings();
        tap(R.id.btn3);
        tap(R.id.btn3_1);
        waitFor(() -> text(string(R.string.string_message_update_firmware)) != null, 5);
        ok();
        // Progress appears as an intermediate text before the success message.
        waitFor(() -> text("Updating 50%") != null, 5);
        waitFor(() -> text(string(R.string.string_message_success_update_firmware)) != null, 10);
    }

    @Test
    public void timeDialogShowsTheGatewayValuesAndWritesTheNewOnes() {
        openSettings();
        tap(R.id.btn3);
        tap(R.id.btn3_2);
        // The dialog fills its spinners after reading the gateway, so the wait needs a dialog that
        // already holds a Spinner.
        waitFor(() -> dialog() != null && !all(Spinner.class).isEmpty(), 5);
        List<Spinner> spinners = all(Spinner.class);
        EditText sync = all(EditText.class).get(0);
        // Spinner 0 is the NTP server, spinner 1 the time zone, and the first EditText the sync
        // interval in hours.
        assertEquals("Google", spinners.get(0).getSelectedItem());
        assertEquals("24", sync.getText().toString());
        spinners.get(0).setSelection(6);
        spinners.get(1).setSelection(31);
        // The zone name is read from the spinner rather than fixed, and the expected timezone
        // setting is that name's value in NTP.getTimezones.
        String zone = (String) spinners.get(1).getSelectedItem();
        sync.setText("12");
        ok();
        sent("network.cgi ntpcommit");
        assertEquals("watch.stdtime.gov.tw", setting("ntpserver"));
        assertEquals("12", setting("ntpsynctime"));
        assertEquals(String.valueOf(NTP.getTimezones().get(zone)), setting("timezone"));
        waitFor(() -> textOf(R.id.editText3_2).equals(zone), 5);
    }

    @Test
    public void apModeChecksItsFieldsThenSwitchesAndSignsOut() {
        openSettings();
        tap(R.id.btn3);
        // Three rounds: the first SSID is too long, the second password has only 7 characters, and
        // only the third pair passes. So toasts come for rounds 0 and 1, and wificommit follows
        // round 2.
        String[] ssids = {"Attic-AP-with-a-name-far-too-long", "Attic-AP", "Attic-AP"}, passwords = {"12345678", "1234567", "attic-pass"};
        int[] toasts = {R.string.string_message_device_lenth, R.string.string_message_error_digit_password};
        for (int i = 0; i < 3; i++) {
            tap(R.id.btn3_3);
            choose(string(R.string.string_builder_apmode));
            setText(R.id.ssid, ssids[i]);
            setText(R.id.password, passwords[i]);
            ok();
            if (i < 2) assertEquals(string(toasts[i]), toast());
        }
        sent("network.cgi wificommit");
        assertEquals("AP Attic-AP attic-pass", setting("wifimode") + " " + setting("apssid") + " " + setting("appwd"));
        // Switching to AP mode ends with a logout notice; its OK returns to the login screen.
        waitFor(() -> text(string(R.string.string_message_logout_psc05)) != null, 5);
        ok();
        follow(LoginActivity.class);
    }

    @Test
    public void staModeOffersTheScannedNetworksAndChecksThePasswordTwice() {
        openSettings();
        tap(R.id.btn3);
        tap(R.id.btn3_3);
        choose(string(R.string.string_builder_stamode));
        // The current STA password is shown first; Change opens the list of scanned networks.
        waitFor(() -> text("homenet-pass") != null, 5);
        click(string(R.string.string_button_change));
        waitFor(() -> text(string(R.string.string_message_sta_manual)) != null, 5);
        choose("Cafe");
        assertEquals("Cafe", ((EditText) find(R.id.editText_login)).getText().toString());
        // The first confirmation differs by one letter and is refused with the mismatch toast;
        // only the matching second one leads to wificommit.
        for (String confirm : new String[]{"cafe-pasz", "cafe-pass"}) {
            setText(R.id.editText_password, "cafe-pass");
            setText(R.id.editText_pwd_confirm, confirm);
            ok();
        }
        assertEquals(string(R.string.string_message_password_not_matched), toast());
        sent("network.cgi wificommit");
        assertEquals("STA Cafe cafe-pass", setting("wifimode") + " " + setting("stassid") + " " + setting("stapwd"));
    }

    @Test
    public void locationIsCheckedAndTheGpsFixIsWritten() throws Exception {
        openSettings();
        tap(R.id.btn3);
        // The row shows the seed's latitude and longitude as "lat, lon".
        waitFor(() -> textOf(R.id.editText3_4).equals("25.03, 121.56"), 5);
        tap(R.id.btn3_4);
        // Two invalid entries come first: latitude 95 is out of range, and "-" and "." are not
        // numbers. The check below proves no astclock_lat=95 ever reached the gateway.
        setText(R.id.latitude, "95");
        setText(R.id.longitude, "10");
        ok();
        tap(R.id.btn3_4);
        setText(R.id.latitude, "-");
        setText(R.id.longitude, ".");
        ok();
        tap(R.id.btn3_4);
        // The permission must be granted before the GPS button is pressed. Robolectric does not
        // run started services, so the started intent is taken and the service is built and
        // started by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(R.id.btn_gps);
        Intent service = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(GPSService.class, service).create().startCommand(0, 1);
        idle();
        assertTrue(texts().contains("Getting location..."));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.50741);
        fix.setLongitude(-0.12782);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The simulated location 51.50741, -0.12782 is sent rounded to four decimals, 51.5074 and
        // -0.1278, and shown that way in the row.
        shadowOf(manager).simulateLocation(fix);
        idle();
        text(string(R.string.string_button_ok)).performClick();
        ShadowLooper.idleMainLooper();
        // A gateway answers before the app reads the location back one second later.
        for (int i = 0; i < 100 && !log().contains("setastclock_lat=51.5074"); i++) Thread.sleep(20);
        sent("network.cgi setastclock_lat=51.5074");
        assertTrue(log().contains("setastclock_lon=-0.1278") && !log().contains("astclock_lat=95"));
        waitFor(() -> textOf(R.id.editText3_4).equals("51.5074, -0.1278"), 5);
    }

    @Test
    public void backupRestoreAndRebootOfTheGateway() throws Exception {
        openSettings();
        tap(R.id.btn4);
        tap(R.id.btn4_3);
        ok();
        // The backup is taken, then a room Attic is added through jsonsetall, so a correct restore
        // must remove it again.
        sent("network.cgi backupappconfig");
        gateway.state().network("jsonsetall={\"rooms\":[{\"title\":\"Attic\"}]}", "127.0.0.1");
        tap(R.id.btn4_4);
        // Restore asks for two confirmations before restoreappconfig is sent.
        ok();
        ok();
        sent("network.cgi restoreappconfig");
        assertFalse(gateway.state().config().toString().contains("Attic"));
        // After the restore the app reloads the whole configuration with jsongetall.
        waitFor(() -> log().lastIndexOf("jsongetall") > log().indexOf("restoreappconfig"), 5);
        tap(R.id.btn4_2);
        ok();
        // After confirming a reboot, the notice appears; its OK signs out to the login screen.
        waitFor(() -> text(string(R.string.string_message_reoot)) != null, 5);
        assertTrue(log().contains("network.cgi reboot"));
        ok();
        follow(LoginActivity.class);
    }

    @Test
    public void webPagePasswordManualEzvizAndCloudKey() {
        openSettings();
        tap(R.id.btn4);
        tap(R.id.btn4_5);
        WebView web = dialog().findViewById(R.id.web_view);
        // The gateway's web page loads at http plus the gateway address, with a Basic header of
        // admin:admin in Base64 without line breaks.
        assertEquals("http://" + address, shadowOf(web).getLastLoadedUrl());
        assertEquals("Basic " + Base64.encodeToString("admin:admin".getBytes(), Base64.NO_WRAP),
                shadowOf(web).getLastAdditionalHttpHeaders().get("Authorization"));
        dialog().dismiss();
        tap(R.id.btn4_8);
        assertTrue(text(string(R.string.dialog_helper_password_manual_text)) != null);
        ok();

        tap(R.id.btn4_6);
        // btn4_6 toggles the login: its label and the AppPrefs flag both flip on each tap.
        assertEquals(string(R.string.ezviz_logout), textOf(R.id.btn4_6));
        assertTrue(AppPrefs.isEzLogin(activity));
        tap(R.id.btn4_6);
        assertEquals(string(R.string.ezviz_login), textOf(R.id.btn4_6));
        assertFalse(AppPrefs.isEzLogin(activity));

        tap(R.id.btn4_9);
        waitFor(() -> setting("ActivationKey") != null, 10);
        // The key request carries the seed's gateway id, and the returned key is stored in the
        // ActivationKey setting.
        assertTrue(log().contains("GET /web/api/getactivationkey.json gwid=TUTK0011223344556677 usernm="));
    }

    @Test
    public void returnRoutesAreDeletedForEachListedDevice() {
        openSettings();
        tap(R.id.btn4);
        tap(R.id.btn4_14);
        List<String> uids = new ArrayList<>();
        for (TextView t : all(TextView.class)) {
            // Each uid is kept in the form the app sends, with its trailing comma, so uid 26
            // cannot match inside 268.
            if (t.getId() == R.id.text_uid) uids.add("\"uid\":" + t.getText() + ",");
        }
        assertTrue(uids.contains("\"uid\":268,"));
        // split gives one more piece than there are occurrences; for 3 uids the log splits into 4
        // pieces, so exactly one delete is expected per listed device.
        waitFor(() -> log().split("delete_return_route").length - 1 == uids.size(), 20);
        for (String uid : uids) assertTrue(uid, log().contains(uid));
    }

    @Test
    public void protectionBitsThenTheSettingsPasswordGuardsTheSectionAndTheLockHoldsChanges() {
        openSettings();
        tap(R.id.btn6);
        int[] boxes = {R.id.chb_scene, R.id.chb_room, R.id.chb_macro, R.id.chb_hidden_macro_scene, R.id.chb_setting};
        // Each tap sends the gateway's new combined value, so the expected values depend on the
        // boxes being tapped in this order.
        String[] values = {"29", "21", "17", "16", "144"};
        for (int i = 0; i < boxes.length; i++) {
            tap(boxes[i]);
            sent("network.cgi jsonsetcheckbox=" + values[i]);
        }
        // After the settings box the shared lock flag user_lock must reach 1 before the section is
        // closed.
        waitFor(() -> Global_Value.checkBoxInfo.user_lock == 1, 10);
        tap(R.id.btn6);
        // Reopening the section now asks for the settings password: 1111 is refused with a toast,
        // and 888888 opens it.
        tap(R.id.btn6);
        setText(R.id.password, "1111");
        ok();
        assertEquals(string(R.string.string_message_wrong_password), toast());
        tap(R.id.btn6);
        setText(R.id.password, "888888");
        ok();
        tap(R.id.chb_gateway);
        sent("network.cgi enablelock=1");
        // With the gateway lock on, the lock icon shows and the push user form is refused with the
        // locked dialog.
        assertEquals(View.VISIBLE, MainFragment.lockIcon.getVisibility());
        tap(R.id.btn1);
        tap(R.id.editText1_4);
        assertTrue(text(string(R.string.dialog_helper_locked)) != null);
    }

    @Test
    public void backgroundPicksATileTheCameraOrTheWeatherTheme() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openSettings();
        tap(R.id.btn5);
        ViewGroup tiles = view(R.id.scrollchild_layout);
        // Eight tiles: 7 opens a chooser for a picture, 3 selects bg_pic_3, and 0 turns on the
        // animated theme, which restarts at the login screen.
        assertEquals(8, tiles.getChildCount());
        tap(tiles.getChildAt(7));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        tap(tiles.getChildAt(3));
        assertEquals("bg_pic_3", AppPrefs.getBackgroundName(activity));
        tap(tiles.getChildAt(0));
        assertTrue(AppPrefs.isBackgroundAnimation(activity));
        follow(LoginActivity.class);
    }

    @Test
    public void appSwitchesAreSavedAndDirectLoginSignsInAfterLogout() {
        openSettings();
        // The starting values are captured, so the assertions hold whatever the preferences held
        // before.
        boolean preview = AppPrefs.getCameraPreview(activity) == 1, lost = AppPrefs.isShowLostDevices(activity);
        tap(R.id.chb_camera_preview);
        tap(R.id.chb_lost_devices);
        assertEquals(!preview, AppPrefs.getCameraPreview(activity) == 1);
        assertEquals(!lost, AppPrefs.isShowLostDevices(activity));
        tap(R.id.chb_security);
        assertTrue(find(R.id.bottom_security) != null);
        tap(R.id.chb_blu_camera);
        // The security and camera tabs exclude each other: enabling blu camera replaces
        // bottom_security.
        assertTrue(find(R.id.bottom_blu_camera) != null && find(R.id.bottom_security) == null);
        tap(R.id.chb_dir_login);
        tap(R.id.btn_logout);
        follow(LoginActivity.class);
        // With direct login on, the login screen starts MainActivity by itself after the logout.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null, 10);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hiddenPanelsSetTheCloudReportLevelAndRunTheDebugTools() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        openSettings();
        // Three taps on the title reveal the cloud report level boxes; seven more taps and a long
        // press open the debug buttons, and a second long press hides them.
        for (int i = 0; i < 3; i++) tap(R.id.title);
        tap(R.id.chb_clvl3);
        tap(R.id.chb_clvl0);
        sent("network.cgi setCloudReportLevel=9");
        for (int i = 0; i < 7; i++) tap(R.id.title);
        assertTrue(view(R.id.title).performLongClick());
        idle();
        tap(R.id.bg12);
        // bg12 shows the gateway's address as a toast.
        waitFor(() -> "127.0.0.1".equals(toast()), 5);
        // The token is captured first because bg14 removes this app's record and bg9 then clears
        // every registered device.
        String token = Global_Value.mRegisteredDevice.token;
        tap(R.id.bg14);
        waitFor(() -> !gateway.state().config().toString().contains(token), 5);
        tap(R.id.bg9);
        waitFor(() -> gateway.state().config().optJSONArray("registeredDevices").length() == 0, 5);
        // n marks the log's size, so only commands sent after bg8 and bg11 are compared.
        int n = gateway.state().commands().size();
        tap(R.id.bg8);
        tap(R.id.bg11);
        waitFor(() -> gateway.state().commands().stream().skip(n).collect(java.util.stream.Collectors.toList())
                .containsAll(List.of("network.cgi jsongetall", "sdk.cgi {\"cmd\":\"get_all_device\"}")), 5);
        assertTrue(view(R.id.title).performLongClick());
        idle();
        assertFalse(view(R.id.bg8).isShown());
    }

    @Test
    public void pan27ModbusModeAndAddressesAreWrittenAndTheUsbRestarts() throws Exception {
        // Adds a protocol 9 interface holding the PAN27 device 1025 as slave at address 5, a
        // relay, and the USB channel 1280 at 255.
        reseed(seed -> seed.getJSONArray("interfaces").put(new JSONObject("{uid: 1024, protocol: 9, home_id: PAN27, devices: ["
                + "{uid: 1025, pan27_info: {modbus_is_slave: 1, modbus_addr: 5}, channel: [{chid: 0, functype: 0, name: PAN27}]},"
                + "{uid: 1026, channel: [{chid: 1, functype: 23, ctrltype: 1, name: Relay}]},"
                + "{uid: 1280, channel: [{chid: 0, functype: 23, ctrltype: 1, basicvalue: 255, name: USB}]}]}")));
        openSettings();
        tap(R.id.btn7);
        assertEquals("5", textOf(R.id.edit_address));
        ((EditText) view(R.id.edit_address)).setText("0");
        // Text typed straight into the field is ignored; the address can only be picked from the
        // list opened by tapping it.
        assertEquals("5", textOf(R.id.edit_address));
        tap(R.id.edit_address);
        choose("7");
        int reloads = reloads();
        tap(R.id.btn_pan27_commit);
        waitFor(() -> gateway.state().device(1025).optJSONObject("pan27_info").optInt("modbus_addr") == 7, 5);
        // The control's val array ends with the chosen address 7.
        assertEquals("[1,7]", gateway.state().lastControl("config_pan27_modbus_addr").optJSONArray("val").toString());
        // the commit's status report (event 5100) reloads the PAN27 panel from the device: it lands before the next tap
        waitForReloads(reloads + 1);

        // Switching to master shows address 0; the commit then sends config_pan26_modbus_addr for
        // interface 1024, and the device ends as not slave.
        tap(R.id.text_master);
        assertEquals("0", textOf(R.id.edit_address));
        tap(R.id.slave_address);
        ok();
        tap(R.id.btn_pan27_commit);
        sent("sdk.cgi {\"cmd\":\"config_pan26_modbus_addr\",\"uid\":1024,\"val\":[1,2]}");
        assertEquals(0, gateway.state().device(1025).optJSONObject("pan27_info").optInt("modbus_is_slave"));
        tap(R.id.btn_reboot_usb);
        // Restarting the USB drives channel 1280 of device 1280 down to 0.
        waitFor(() -> gateway.state().channelValue(1280, 0) == 0, 5);
    }

    @Test
    public void olderGatewaysSetSunScenesSirenDstWifiOffAndAskForANewSettingsPassword() throws Exception {
        // Version 1.9, platform PSC03 and an empty settings password must be in place before
        // signing in; with them the tab shows the sun, scene mode, siren and DST controls checked
        // below.
        reseed(seed -> {
            seed.getJSONObject("gateway").put("swversion", "1.9").put("platform", "PSC03");
            seed.getJSONObject("settings").put("SUpwd", "");
        });
        openSettings();
        tap(R.id.btn6);
        assertTrue(((CompoundButton) view(R.id.chb_sun)).isChecked());
        tap(R.id.chb_sun);
        sent("network.cgi enableastclock=0");
        tap(R.id.chb_do_scene);
        sent("network.cgi doscenemode=1");
        tap(R.id.chb_gateway_siren);
        sent("network.cgi jsonsetcheckbox=77");
        tap(R.id.chb_setting);
        // With no settings password yet, the box asks for a new one; every field, entry and
        // confirmation alike, gets 4321.
        for (EditText field : all(EditText.class)) field.setText("4321");
        ok();
        sent("network.cgi setSUpwd=4321");
        sent("network.cgi jsonsetcheckbox=205");

        tap(R.id.btn3);
        tap(R.id.btn3_3);
        choose(string(R.string.string_builder_offmode));
        sent("network.cgi wificommit");
        assertEquals("OFF", setting("wifimode"));
        // The wifi row is read back from the gateway and must then begin with "OFF mode".
        waitFor(() -> textOf(R.id.editText3_3).startsWith("OFF mode"), 5);

        tap(R.id.btn3_2);
        waitFor(() -> dialog() != null && !all(CheckBox.class).isEmpty(), 5);
        // The time dialog's first CheckBox is DST; setting it sends setDST=1, and savingtime gains
        // a start month of 3.
        all(CheckBox.class).get(0).setChecked(true);
        ok();
        sent("network.cgi setDST=1");
        assertTrue(setting("savingtime").contains("\"startmonth\":3"));
    }
}

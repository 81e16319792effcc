/*
 * Runs the login screen's features under Robolectric from a launched LoginActivity: locale from
 * saved settings, manual and remembered sign-in, the saved-gateway chooser with search, delete and
 * shake backup/restore, LAN search, QR scan and QR display, the back-key exit question and a
 * hidden gesture. Tests seed state through AppPrefs, the app's SharedPreferences files, static
 * Global_Value flags and system properties before launch(). Results are read from the activity's
 * fields, toasts and dialogs, from AppPrefs, and from the commands and config the inherited
 * gateway recorded. startedMain consumes the shadow's queue of started activities, so each call
 * sees only starts queued after the previous call.
 */
package app.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.MainProgram.MainActivity;
import alnenix.com.Main.Util.AppPrefs;
import com.bluguard.smarthome.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import testsupport.AppTest;

/** The login screen's jobs, each from LoginActivity as a user would run it. */
public class LoginJobsTest extends AppTest {

    /**
     * Application context shared by the preference reads and writes.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private String field(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Long click by id on the current activity, then idle so the dialog or screen it opens is
     * shown.
     */
    private void longClick(int id) {
        find(id).performLongClick();
        idle();
    }

    /** The MainActivity start asked for since the last call (the start's permission request aside), or null. */
    private Intent startedMain() {
        // getNextStartedActivity removes each intent it returns, so starts that are not
        // MainActivity, such as the permission request, are dropped on the way; null once the
        // queue is empty.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Intents without a component are skipped, as they cannot name MainActivity.
            if (next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return next;
            }
        }
        return null;
    }

    @Test
    public void savedLanguageAndRegionAreAppliedAtStart() {
        // The locale comes from the "home_mate" preferences file; commit writes at once, so
        // launch() reads both keys.
        app.getSharedPreferences("home_mate", Context.MODE_PRIVATE).edit()
                .putString("lang", "de").putString("region", "AT").commit();
        launch();
        // The locale must be set both in the activity's configuration and as the process default.
        assertEquals(new Locale("de", "AT"), activity.getResources().getConfiguration().locale);
        assertEquals(new Locale("de", "AT"), Locale.getDefault());
    }

    @Test
    public void manualLoginNeedsAllFieldsMapsAdmin6666AndSavesTheFields() {
        launch();
        // An empty password gives the cant_empty toast and starts nothing.
        login(address, "admin6666", "");
        assertEquals(string(R.string.string_message_cant_empty), toast());
        assertNull(startedMain());

        login(address, "admin6666", PASSWORD);
        assertTrue(activity.isFinishing());
        // The account is stored as typed, and uid, gateway name and password are stored alongside
        // it.
        assertEquals("admin6666", AppPrefs.getAccount(app));
        assertEquals(address, AppPrefs.getUid(app));
        assertEquals("Home", AppPrefs.getGatewayName(app));
        assertEquals(PASSWORD, AppPrefs.getPassword(app));
        follow(MainActivity.class);
        // signed in to the stand-in as "admin"
        waitFor(() -> find(R.id.scene_viewpager) != null, 20);
    }

    @Test
    public void savedLoginIsUsedAtOnceWhenRememberedOrAfterTheWizard() {
        // All four login values plus the direct-login flag make launch() start MainActivity at
        // once with uid, username and password extras.
        AppPrefs.setUid(app, address);
        AppPrefs.setGatewayName(app, "Home");
        AppPrefs.setAccount(app, USER);
        AppPrefs.setPassword(app, PASSWORD);
        AppPrefs.setDirLogin(app, true);
        launch();
        Intent next = startedMain();
        assertEquals(address, next.getStringExtra("uid"));
        assertEquals(USER, next.getStringExtra("username"));
        assertEquals(PASSWORD, next.getStringExtra("password"));
        assertTrue(activity.isFinishing());

        // Without direct login nothing starts, but the static loginFromWizard flag makes the next
        // launch start MainActivity anyway.
        AppPrefs.setDirLogin(app, false);
        launch();
        assertNull(startedMain());
        Global_Value.loginFromWizard = true;
        launch();
        assertEquals(address, startedMain().getStringExtra("uid"));
    }

    @Test
    public void chooserListsSearchesAndPicksASavedGateway() throws Exception {
        // saveGateways takes groups of four: uid, gateway name, account and password, as the
        // fields checked below show.
        saveGateways("GW-COTTAGE-01", "Cottage", "u1", "p1", "GW-OFFICE-02", "Office", "u2", "p2");
        launch();
        // The chooser opens without a search field; the long click on text1 adds it.
        longClick(R.id.logo);
        assertNotNull(text("Cottage"));
        assertNotNull(text("Office"));
        assertNull(find(R.id.search_edit));

        longClick(R.id.text1);
        // "offi" keeps Office and hides Cottage, so the search ignores case and matches a part of
        // the name.
        setText(R.id.search_edit, "offi");
        idle();
        assertNull(text("Cottage"));
        // Clicking a cell closes the chooser and copies that entry's uid, name, account and
        // password into the form.
        assertTrue(((View) text("Office").getParent()).performClick());
        idle();
        assertNull(dialog());
        assertEquals("GW-OFFICE-02", field(R.id.edit_uid));
        assertEquals("Office", field(R.id.edit_name));
        assertEquals("u2", field(R.id.edit_account));
        assertEquals("p2", field(R.id.edit_password));
    }

    @Test
    public void deletingASavedGatewayDropsThisPhonesTokenThenTheEntry() throws Exception {
        // The phone's token is seeded under registration_id in the MainActivity preferences file,
        // together with the app's current version code.
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("registration_id", "phone-token").putInt("", version).commit();
        // The gateway lists the phone's token for admin; tablet-token-1, which this test does not
        // write, must still be there after the delete.
        gateway.state().network("jsonsetall={\"registeredDevices\":[{\"token\":\"phone-token\",\"username\":\"admin\"}]}", "127.0.0.1");
        // Home, the reachable gateway, is the second entry.
        saveGateways("GW-OFFICE-02", "Office", "u2", "p2", address, "Home", USER, PASSWORD);
        launch();
        longClick(R.id.logo);
        longClick(R.id.text1);
        setText(R.id.search_edit, "home");
        idle();
        // the only cell shown is the list's second entry
        click(R.id.delete_img);

        // The delete runs off the main thread, so the saved list is polled until one entry is
        // left.
        waitFor(() -> savedUids().size() == 1, 10);
        assertEquals("GW-OFFICE-02", savedUids().get(0));
        // Only the phone's own token is sent to jsondel, and the gateway keeps the other
        // registrations.
        assertTrue(gateway.state().commands().contains(
                "network.cgi jsondel={\"registeredDevices\":[{\"token\":\"phone-token\"}]}"));
        String left = gateway.state().config().getJSONArray("registeredDevices").toString();
        assertFalse(left, left.contains("phone-token"));
        assertTrue(left.contains("tablet-token-1"));
        // the chooser opens again with what is left
        assertEquals(1, ((GridView) find(R.id.grid)).getAdapter().getCount());
    }

    @Test
    public void anUnreachableGatewayIsDeletedOnlyWhenConfirmed() throws Exception {
        // The gateway is stopped, so deleting must fail to reach it and ask first.
        gateway.stop();
        saveGateways(address, "Home", USER, PASSWORD);
        launch();
        longClick(R.id.logo);
        click(R.id.delete_img);
        String ask = string(R.string.string_message_error_connect_gateway_delete);
        waitFor(() -> text(ask) != null, 30);
        // Before OK the entry is kept; the OK click removes it without the gateway.
        assertEquals(1, savedUids().size());
        click(string(R.string.string_button_ok));
        assertTrue(savedUids().isEmpty());
    }

    @Test
    public void lanSearchListsTutkAndZenvivioGatewaysAndFillsThePick() {
        // One device is listed by address alone, the other with a port; both must appear in the
        // result list.
        System.setProperty("tutk.devices", "TUTKLAN0000000000001@127.0.0.1");
        System.setProperty("zenvivio.devices", "ZV-LAN-0002@127.0.0.1:80");
        launch();
        // The account typed before the search is cleared when a result is picked.
        setText(R.id.edit_account, "someone");
        click(R.id.lan_search);
        waitFor(() -> text("ZV-LAN-0002") != null && text("TUTKLAN0000000000001") != null, 20);

        ListView list = ((AlertDialog) dialog()).getListView();
        // The two results can come in either order, so the index of ZV-LAN-0002 is found from the
        // first item.
        int at = list.getAdapter().getItem(0).equals("ZV-LAN-0002") ? 0 : 1;
        list.performItemClick(list.getChildAt(at), at, at);
        idle();
        assertEquals("ZV-LAN-0002", field(R.id.edit_uid));
        assertEquals("", field(R.id.edit_account));
    }

    @Test
    public void lanSearchFindingNothingSaysSearchAgain() {
        launch();
        click(R.id.lan_search);
        // An empty search shows the research toast and no result dialog.
        waitFor(() -> string(R.string.string_message_research).equals(toast()), 20);
        assertNull(dialog());
    }

    @Test
    public void qrScanSendsTheScannerIntentAndItsResultFillsTheUid() {
        // installScanner supplies the intent a scanner app answers, so the sent intent's action
        // can be compared with it.
        Intent scan = installScanner();
        launch();
        click(R.id.qr_scan);

        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        if (!scan.getAction().equals(sent.intent.getAction())) { // the start's permission request came first
            sent = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(scan.getAction(), sent.intent.getAction());
        // The scan is limited to QR codes.
        assertEquals("QR_CODE", sent.intent.getStringExtra("SCAN_FORMATS"));
        // The scanner's SCAN_RESULT extra becomes the uid field.
        shadowOf(activity).receiveResult(sent.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "QRUID0000000000000001").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        idle();
        assertEquals("QRUID0000000000000001", field(R.id.edit_uid));
    }

    @Test
    public void accountLabelShowsTheUidAsQrCodeOnceSpeedTestModeIsOn() throws Exception {
        launch();
        setText(R.id.edit_uid, "QRUID0000000000000001");
        click(R.id.text_account);
        // Before the mode is on, tapping the account label opens nothing.
        assertNull(dialog());
        click(R.id.text_name);
        click(R.id.text_password);
        // After taps on the account, name and password labels the static connectSpeedTest flag is
        // on; it stays on for later tests in the same process.
        assertTrue(Global_Value.connectSpeedTest);
        click(R.id.text_account);

        assertNotNull(text("QRUID0000000000000001"));
        // The QR image is the first child of the layout that holds the uid text.
        ViewGroup layout = (ViewGroup) text("QRUID0000000000000001").getParent();
        Bitmap qr = ((BitmapDrawable) ((ImageView) layout.getChildAt(0)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The bitmap's ARGB pixels are read back with the zxing library, so the test proves the
        // image encodes the uid rather than only that an image exists.
        RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
        assertEquals("QRUID0000000000000001",
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void shakeInTheChooserBacksUpAndRestoresTheGatewayList() throws Exception {
        // Backup needs mounted external storage and an accelerometer the app can listen to; the
        // event's value 20 on the x axis serves as the shake.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        SensorEvent shake = new SensorEvent(accelerometer, 3, 0, new float[]{20, 0, 0});
        saveGateways("GW-COTTAGE-01", "Cottage", "u1", "p1");
        launch();
        click(R.id.text_uid);
        longClick(R.id.logo);
        // A shake only while the chooser is open brings up the backup and restore choice.
        shadowOf(sensors).sendSensorEventToListeners(shake);
        idle();

        // the storage permission is asked for and granted
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Robolectric does not answer permission requests itself, so the grant and the callback
        // with request code 100 are played by hand.
        assertEquals(100, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // Existing comment notes no file yet; the list must not be emptied by a restore that finds
        // nothing.
        click("Restore"); // no backup file yet: the saved list stays
        assertEquals("GW-COTTAGE-01", savedUids().get(0));
        longClick(R.id.logo);
        shadowOf(sensors).sendSensorEventToListeners(shake);
        idle();
        click("Backup");
        // the passwords in it stay in the app's own storage, out of the shared Documents folder
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "gatewaylist_backup.txt").exists());
        File backup = new File(app.getFilesDir(), "gatewaylist_backup.txt");
        // The backup file holds exactly the saved gateway string, read back as UTF-8.
        assertEquals(AppPrefs.getGatewayInfo(app), new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8));

        // The saved list is emptied so the restore can be seen to bring Cottage back.
        AppPrefs.setGatewayInfo(app, "[]");
        longClick(R.id.logo);
        assertNull(text("Cottage"));
        shadowOf(sensors).sendSensorEventToListeners(shake);
        idle();
        click("Restore");
        assertEquals("GW-COTTAGE-01", savedUids().get(0));
    }

    @Test
    public void backAsksBeforeLeaving() {
        launch();
        // The first back press is cancelled and keeps the screen; the second is confirmed and
        // finishes it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertNotNull(text(string(R.string.string_message_exit)));
        click(string(R.string.string_button_cancel));
        assertFalse(activity.isFinishing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        click(string(R.string.string_button_ok));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tenTapsAndALongPressOnTheNameLabelOpenTheDragTest() {
        launch();
        // Ten taps and then a long press on the name label replace the content with the drag
        // test's LoginFragment.
        for (int i = 0; i < 10; i++) {
            click(R.id.text_name);
        }
        longClick(R.id.text_name);
        Fragment shown = activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(shown instanceof alnenix.com.Main.Test.Drag.LoginFragment);
        assertNotNull(find(R.id.detail));
    }
}

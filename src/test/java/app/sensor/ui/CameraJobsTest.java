/*
 * Exercises the camera screens reached from the device tab of the signed-in main screen, using
 * Robolectric, the inherited gateway, a local RTSP responder and system properties such as
 * tutk.devices, ezviz.devices and the HTTP proxy settings that steer the app to local peers. The
 * tile helpers page the device ViewPager until a named tile shows; open then points the screen
 * field at the dialog that tile opened, or else at the activity's decor view, and view and tap
 * search only there. Cameras are added by writing the gateway's cameras list with jsonsetall. The
 * tests check the gateway's recorded commands and config, toasts, saved files and view visibility.
 * The @After hook resets static flags so state from one test does not carry into the next.
 */
package app.sensor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.view.GestureImageView;
import app.macro.SceneFragment;
import app.macro.SettingFragment;
import com.bluguard.smarthome.R;
import testsupport.AppTest;

/** The camera jobs from the device tab: TUTK, RTSP, EZVIZ and ONVIF cameras through their stand-ins. */
public class CameraJobsTest extends AppTest {
    /**
     * Set by open; until then view() and tap() have no root to search.
     */
    private View screen;

    /** The app process starts signed out of EZVIZ, with the scene tab's camera strip closed. */
    @After
    public void signOutOfEzviz() {
        // Static fields keep their values between tests in one process, so the sign-in flag and
        // the scene strip state are put back each time.
        Global_Value.ezvizHasLogin = false;
        SceneFragment.cameraExpanded = false;
        Global_Value.sceneCameraShowing = Global_Value.MultiLogin;
    }

    /** Pages the device tab until a tile with this name shows; false when no page has it. */
    private boolean onSomePage(String name) {
        // The first page is checked as it stands; paging stops at the first page where the name
        // shows, and false comes back after every page has been tried.
        ViewPager pager = find(R.id.device_viewpager);
        for (int i = 0; text(name) == null && i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            idle();
        }
        return text(name) != null;
    }

    /** Signs in, opens the device tab and pages to the tile with this name. */
    private View showTile(String name) {
        signIn();
        return tile(name);
    }

    /** Opens the device tab and pages to the tile with this name. */
    private View tile(String name) {
        // Walks up from the label to the GridView's direct child, the whole tile, which is why the
        // label must sit inside a GridView.
        click(R.id.bottom_device);
        waitFor(() -> onSomePage(name), 5);
        View tile = text(name);
        while (!(tile.getParent() instanceof GridView)) {
            tile = (View) tile.getParent();
        }
        return tile;
    }

    /** Taps the tile's icon; the screen it opens is then the one view() searches. */
    private void open(View tile) {
        // performClick returns true only when the icon has a click listener, so a tile without one
        // fails here.
        assertTrue(tile.findViewById(R.id.device_icon).performClick());
        idle();
        screen = activity.getWindow().getDecorView();
        // Any shown dialog with a background view replaces the activity as the root; with several,
        // the last one listed wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.background) != null) {
                screen = d.getWindow().getDecorView();
            }
        }
    }

    private void openTile(String name) {
        open(showTile(name));
    }

    /** A view of the screen the tile opened (a dialog, else the activity), shown or scrolled away. */
    @SuppressWarnings("unchecked")
    private <V extends View> V view(int id) {
        // The result is cast to whatever type the caller expects, so a wrong type fails at the
        // caller.
        return (V) screen.findViewById(id);
    }

    private void tap(int id) {
        assertTrue(view(id).performClick());
        idle();
    }

    /** Taps the entry with this text in the list of the dialog on top. */
    private void chooseItem(String entry) {
        ListView list = ((AlertDialog) dialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Entries are matched by the adapter item's toString; getChildAt(i) assumes the entry
            // is among the list's current children.
            if (entry.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(list.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        // Fails the test with the missing entry named.
        throw new AssertionError(entry + " not listed");
    }

    /** The gateway's camera list gets this camera, as the app's own "add camera" writes it. */
    private void addCamera(String display, String uid, String password) throws Exception {
        // The JSON is built by string concatenation; it replaces the cameras array with one entry
        // holding display, uid and password.
        gateway.state().network("jsonsetall={\"cameras\":[{\"display\":\"" + display + "\",\"uid\":\"" + uid
                + "\",\"password\":\"" + password + "\"}]}", "127.0.0.1");
    }

    /** An RTSP camera on this machine: it answers every request with 200 OK. */
    private static ServerSocket rtspCamera() throws IOException {
        // Port 0 takes a free port on the loopback address, read later through getLocalPort.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread answer = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
                    // Header lines are read up to the blank line ending the request, so the reply
                    // goes out only after the whole header.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        // the request's header
                    }
                    // The reply is fixed: status 200 and CSeq 1, whatever the request was.
                    s.getOutputStream().write("RTSP/1.0 200 OK\r\nCSeq: 1\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    // closed
                }
            }
        });
        // A daemon thread does not keep the JVM alive; closing the server makes accept throw, the
        // exception is caught and the loop ends on isClosed.
        answer.setDaemon(true);
        answer.start();
        return server;
    }

    /**
     * Counts the recorded commands that contain the given text anywhere.
     */
    private long count(String command) {
        return gateway.state().commands().stream().filter(c -> c.contains(command)).count();
    }

    @Test
    public void onvifCameraShowsItsHistoryTakesSnapshotsAndLoopsFrames() {
        openTile("Camera");
        // The screen is ready once the history row is visible and the image has a drawable.
        waitFor(() -> view(R.id.history_layout).getVisibility() == View.VISIBLE
                && ((ImageView) view(R.id.img)).getDrawable() != null, 10);
        tap(R.id.btn_history);
        GridView grid = view(R.id.grid);
        waitFor(() -> grid.getChildCount() == 1, 5);
        // The single history entry's name must begin with the expected date prefix.
        assertTrue(((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString().startsWith("2023/11/1"));

        tap(R.id.btn_snapshot);
        // A snapshot adds a second cell to the history grid.
        waitFor(() -> grid.getChildCount() == 2, 10);

        grid.getChildAt(1).findViewById(R.id.name).performClick();
        // Clicking the entry's name opens a zoomable image view in a dialog; dismissing it returns
        // to the camera screen.
        waitFor(() -> find(R.id.img) instanceof GestureImageView, 5);
        assertNotNull(((ImageView) find(R.id.img)).getDrawable());
        dialog().dismiss();
        idle();

        tap(R.id.btn_play_frame);
        // The frame loop sends requests carrying "nosave":1; three of them show the loop runs.
        waitFor(() -> count("\"nosave\":1") >= 3, 10);
        tap(R.id.btn_play_frame);
        long sent = count("\"nosave\":1");
        idle();
        idle();
        // After the loop is stopped, at most one more request may follow, the one already under
        // way.
        assertTrue(count("\"nosave\":1") <= sent + 1);

        // the phone turns and the screen is closed at once, before its image is resized
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(turned);
        ShadowLooper.idleMainLooper();
        tap(R.id.bottom_previous);
        assertNull(find(R.id.btn_play_frame));
    }

    @Test
    public void rtIpcCameraJoinsAnotherWifiThroughItsCgi() {
        // The camera's own web server is played by the stand-in: its address leads to this machine.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The port half of address sends every HTTP request through the gateway's port.
        System.setProperty("http.proxyPort", address.split(":")[1]);
        try {
            openTile("Camera");
            tap(R.id.btn_setting);
            waitFor(() -> texts().stream().anyMatch(t -> t.contains("HomeNet")), 5);
            click(string(R.string.dialog_helper_wifi_scan));
            // The scan result shows the network name, two spaces, and its signal in parentheses.
            waitFor(() -> text("Cafe  (35)") != null, 5);
            chooseItem("Cafe  (35)");
            click(string(R.string.string_button_ok));
            waitFor(() -> gateway.state().cameraWifiAttr().contains("\"Cafe\""), 5);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void tutkCameraPreviewsOnItsTileAndPlaysFullScreen() throws Exception {
        System.setProperty("tutk.devices", "PORCHCAM01@127.0.0.1:secret");
        try {
            addCamera("Porch Cam", "PORCHCAM01", "secret");
            // With preview set to 1 the tile runs its own live view; it counts as ready once the
            // monitor shows and the loading layout is gone.
            AppPrefs.setCameraPreview(RuntimeEnvironment.getApplication(), 1);
            View tile = showTile("Porch Cam");
            View monitor = tile.findViewById(R.id.monitor);
            waitFor(() -> monitor.getVisibility() == View.VISIBLE && tile.findViewById(R.id.loadingLayout).getVisibility() == View.GONE, 10);

            open(tile);
            assertNotNull(text("Porch Cam"));
            // Full screen is ready once the monitor exists and the spinner is gone.
            waitFor(() -> find(R.id.monitor) != null && find(R.id.spin) == null, 10);

            click(R.id.bottom_previous);
            // Back on the tile list: the name shows and the full-screen back button is gone.
            waitFor(() -> text("Porch Cam") != null && find(R.id.bottom_previous) == null, 5);
        } finally {
            System.clearProperty("tutk.devices");
        }
    }

    @Test
    public void tutkCameraWithAWrongPasswordSaysSoOnTheLiveView() throws Exception {
        System.setProperty("tutk.devices", "PORCHCAM01@127.0.0.1:secret");
        try {
            // The saved password "guess" differs from the device's "secret", so the live view
            // reports a wrong password and keeps its spinner.
            addCamera("Porch Cam", "PORCHCAM01", "guess");
            openTile("Porch Cam");
            waitFor(() -> string(R.string.string_message_wrong_password).equals(toast()), 10);
            assertNotNull(find(R.id.spin));
        } finally {
            System.clearProperty("tutk.devices");
        }
    }

    @Test
    public void rtspCameraPlaysOnItsScreenAndIsDeleted() throws Exception {
        // Closing the server at the end of the try block also ends the responder thread.
        try (ServerSocket camera = rtspCamera()) {
            String address = "127.0.0.1:" + camera.getLocalPort() + "/live";
            // The uid carries credentials in the URL, while the screen shows the host, port and
            // path part.
            addCamera("Yard", "rtsp://admin:pw@" + address, "rtsp");
            openTile("Yard");
            assertNotNull(text(address));
            waitFor(() -> view(R.id.playerView).getVisibility() == View.VISIBLE, 10);
            // Exactly one player view is placed in the monitor layout.
            assertEquals(1, ((ViewGroup) view(R.id.monitor_layout)).getChildCount());

            tap(R.id.bottom_delete);
            // Deleting removes the camera from the gateway's config; no page shows it afterwards,
            // while other tiles such as Hall Light remain.
            waitFor(() -> !gateway.state().config().toString().contains("Yard"), 5);
            assertFalse(onSomePage("Yard"));
            assertTrue(onSomePage("Hall Light"));
        }
    }

    @Test
    public void rtspFirstFrameIsSavedForTheSceneStripPreview() throws Exception {
        try (ServerSocket camera = rtspCamera()) {
            String url = "rtsp://127.0.0.1:" + camera.getLocalPort() + "/live";
            addCamera("Yard", url, "rtsp");
            signIn();
            click(R.id.btn_camera);
            // The first frame is stored at the path AppPrefs.getRtspSnapshot gives for this URL,
            // without credentials.
            waitFor(() -> new File(AppPrefs.getRtspSnapshot(activity, url)).isFile(), 10);
        }
    }

    /** Signs in and logs in to EZVIZ on the settings tab, which fills the device tab with its cameras. */
    private void ezvizLogin() {
        signIn();
        click(R.id.bottom_setting);
        // The settings tab asks about a firmware update first; that question is cancelled before
        // the login button is found.
        waitFor(() -> text(string(R.string.string_message_update_firmware)) != null, 10);
        click(string(R.string.string_button_cancel));
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) {
                // Only the SettingFragment's button is clicked, and it must have a listener.
                assertTrue(f.getView().findViewById(R.id.btn4_6).performClick());
            }
        }
        idle();
    }

    @Test
    public void ezvizCameraPlaysCapturesRecordsAndChangesQuality() throws Exception {
        System.setProperty("ezviz.devices", "C10000001:Garage Cam");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted and reports free space, so snapshots and recordings can be written.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        try {
            ezvizLogin();
            open(tile("Garage Cam"));
            waitFor(() -> view(R.id.realplay_loading_rl).getVisibility() == View.INVISIBLE, 10);

            tap(R.id.btn_snapshot);
            waitFor(() -> toast() != null && toast().startsWith(string(R.string.already_saved_to_volume)), 5);
            // The toast is the saved-to text followed by the file path; removing the prefix leaves
            // the path, which must be an existing file.
            assertTrue(new File(toast().substring(string(R.string.already_saved_to_volume).length())).isFile());
            tap(R.id.btn_record);
            assertEquals(View.VISIBLE, view(R.id.realplay_record_ly).getVisibility());
            tap(R.id.btn_record);
            waitFor(() -> toast().startsWith("saved to "), 5);
            // "saved to " is 9 characters long, so substring(9) is the recording's path, and the
            // file must not be empty.
            assertTrue(new File(toast().substring(9)).length() > 0);

            tap(R.id.realplay_quality_btn);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.quality_hd_btn).performClick();
            // The quality button shows the HD label once the stream has reloaded.
            waitFor(() -> string(R.string.quality_hd).equals(((TextView) view(R.id.realplay_quality_btn)).getText().toString())
                    && view(R.id.realplay_loading_rl).getVisibility() == View.INVISIBLE, 10);

            tap(R.id.realplay_play_btn);
            // Pausing shows the play icon; tapping it resumes the stream.
            assertEquals(View.VISIBLE, view(R.id.realplay_play_iv).getVisibility());
            tap(R.id.realplay_play_iv);
            waitFor(() -> view(R.id.realplay_loading_rl).getVisibility() == View.INVISIBLE, 10);
            tap(R.id.fullscreen_button);
            // Full screen turns the activity to landscape.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        } finally {
            System.clearProperty("ezviz.devices");
        }
    }

    @Test
    public void ezvizEncryptedCameraAsksForItsVerifyCodeUntilItIsRight() throws Exception {
        // The third part of the entry is the verify code the camera requires.
        System.setProperty("ezviz.devices", "C10000002:Gate Cam:ABCDEF");
        try {
            ezvizLogin();
            open(tile("Gate Cam"));
            // WRONG is refused and the question comes back; ABCDEF is accepted and the stream
            // loads.
            for (String code : new String[]{"WRONG", "ABCDEF"}) {
                String ask = string(R.string.string_message_please_input_password);
                waitFor(() -> text(ask) != null, 10);
                // The code goes into the first edit field of the dialog.
                editIn(dialog().getWindow().getDecorView()).setText(code);
                click(string(R.string.string_button_ok));
            }
            waitFor(() -> view(R.id.realplay_loading_rl).getVisibility() == View.INVISIBLE, 10);
        } finally {
            System.clearProperty("ezviz.devices");
        }
    }

    @Test
    public void ezvizJoystickTurnsTheCameraAndTheTalkButtonTalks() throws Exception {
        System.setProperty("ezviz.devices", "C10000003:Hall Cam");
        try {
            ezvizLogin();
            open(tile("Hall Cam"));
            waitFor(() -> view(R.id.realplay_loading_rl).getVisibility() == View.INVISIBLE, 10);
            tap(R.id.btn_ptz);
            View stick = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.joystick);
            // A touch at the top centre of the joystick turns the camera up and shows the up
            // image; releasing restores the plain background.
            stick.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, stick.getWidth() / 2f, 0, 0));
            assertEquals(R.drawable.ez_ptz_up, shadowOf(stick.getBackground()).getCreatedFromResId());
            stick.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, stick.getWidth() / 2f, 0, 0));
            assertEquals(R.drawable.ez_ptz_bg, shadowOf(stick.getBackground()).getCreatedFromResId());

            // The talk button needs the microphone permission, granted before it is tapped.
            shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
            tap(R.id.btn_talk);
            View talk = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            // Pressing the talk control shows the ring that marks talking.
            talk.findViewById(R.id.talkback_control_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            assertEquals(View.VISIBLE, talk.findViewById(R.id.ringView).getVisibility());
        } finally {
            System.clearProperty("ezviz.devices");
        }
    }

    /**
     * Depth-first search that returns the first EditText in layout order, or null when there is
     * none.
     */
    private static EditText editIn(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = editIn(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

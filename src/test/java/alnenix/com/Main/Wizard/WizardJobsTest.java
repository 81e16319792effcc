/*
 * Drives the setup wizard through Robolectric as a user would, covering the PSC05 flow up to its
 * Wi-Fi join and the PAW01 camera flow by cable or by Wi-Fi up to binding the camera to a gateway.
 * Before each test the inherited gateway is restarted with admin/888888, and its loopback address
 * is published as the smarthome.setup.host property. The helpers chooseModel, connectPsc05,
 * cableSearch and cameraOnCafe bring a test to a given wizard screen. The tests then check the
 * fragment tagged "TAG", the commands and config the gateway recorded, and what the login screen
 * is filled with afterwards.
 */
package alnenix.com.Main.Wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import alnenix.com.Main.MainProgram.LoginActivity;
import alnenix.com.Main.MainProgram.MainActivity;
import alnenix.com.Main.Util.AppPrefs;
import alnenix.com.Main.Wizard.camera.CableDeviceListFragment;
import alnenix.com.Main.Wizard.camera.GatewayPickFragment;
import alnenix.com.Main.Wizard.camera.SetupDoneFragment;
import alnenix.com.Main.Wizard.camera.WifiNetworkListFragment;
import alnenix.com.Main.Wizard.psc05.Psc05ConnectFragment;
import alnenix.com.Main.Wizard.psc05.Psc05DoneFragment;
import alnenix.com.Main.Wizard.psc05.Psc05WifiFragment;
import app.network.HttpClient;
import app.sensor.ui.CameraFragment;
import com.bluguard.smarthome.R;
import testsupport.AppTest;

/** The setup wizard's two flows, started as the host starts a manifest activity. */
public class WizardJobsTest extends AppTest {

    /**
     * Uid the camera search reports for the tutk.devices entry; addCamera asserts the dialog's
     * second field holds it, and cableSearch clicks the row showing it.
     */
    private static final String CAMERA = "CAMUID00000000000001";

    /** The gateway in setup mode answers admin/888888 at the setup address. */
    @Before
    public void setupGateway() throws Exception {
        // Stopping first means each test begins with a fresh start; tests that stop it again later
        // make the setup address go unanswered.
        gateway.stop();
        // The value start returns is used as the port part of address, which later serves both as
        // the setup host and as the saved gateway's uid.
        address = "127.0.0.1:" + gateway.start(0, "admin", "888888", null);
        System.setProperty("smarthome.setup.host", address);
        // the login screen the wizard is opened from renews the request pool on resume
        HttpClient.executor = Executors.newCachedThreadPool();
    }

    /**
     * The wizard's current step, looked up under the tag "TAG"; null while no step is registered.
     */
    private Fragment screen() {
        return activity.getFragmentManager().findFragmentByTag("TAG");
    }

    /**
     * Clicks the row that holds the model's label, not the label itself, and idles so the next
     * step is in place before the caller goes on.
     */
    private void chooseModel(int name) {
        ((View) text(string(name)).getParent()).performClick();
        idle();
    }

    private AlertDialog alert() {
        return (AlertDialog) dialog();
    }

    private void positive() {
        // Confirms whichever AlertDialog is on top; the cast in alert() fails if the top dialog is
        // of another kind.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reads a field of the current activity, so after follow(LoginActivity.class) it reads the
     * login screen.
     */
    private String field(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** PSC05 up to its Wi-Fi step: steps 1 and 2, then connect at the setup address. */
    private void connectPsc05() {
        // No extras are passed, so the wizard starts at its model choice.
        start(WizardActivity.class, null);
        chooseModel(R.string.wizard_model_psc05);
        click(R.id.btn_next);
        click(R.id.btn_next);
        click(R.id.btn_next);
    }

    @Test
    public void psc05JoinsTheChosenWifiAndFillsTheLoginScreen() {
        connectPsc05();
        waitFor(() -> screen() instanceof Psc05WifiFragment, 14);
        click(R.id.btn_next);
        // A dialog can be shown before the network list is ready, so the wait also needs the
        // alert's list view.
        waitFor(() -> dialog() != null && alert().getListView() != null, 20);
        // Item 2 is the network the gateway later gets as setstassid=Cafe; in the mismatch test
        // item 0 fills in HomeNet.
        shadowOf(alert()).clickOnItem(2);
        idle();
        setText(R.id.editText_password, "cafe pass");
        setText(R.id.editText_pwd_confirm, "cafe pass");
        positive();
        waitFor(() -> screen() instanceof Psc05DoneFragment, 20);
        // The gateway's command list is flattened to one string, and each expected setting is
        // searched as "network.cgi " plus the command.
        String log = gateway.state().commands().toString();
        for (String c : new String[]{"setstassid=Cafe", "setstapwd=cafe pass", "setwifimode=STA", "wificommit"}) {
            assertTrue(c + " in " + log, log.contains("network.cgi " + c));
        }
        click(R.id.btn_done);
        follow(LoginActivity.class);
        // The uid and name come from the gateway, and the password is the 888888 set in
        // setupGateway.
        assertEquals("ZV-0011-22AA-BBCC", field(R.id.edit_uid));
        assertEquals("PSC05", field(R.id.edit_name));
        assertEquals("888888", field(R.id.edit_password));
    }

    /** Fills the add-camera dialog (name, uid given by the search, password) and confirms it. */
    private void addCamera(String password) {
        // The dialog's edit fields are taken in layout order: index 0 is the name, 1 the uid
        // filled in by the search, 2 the password.
        List<EditText> fields = new ArrayList<>();
        edits(dialog().getWindow().getDecorView(), fields);
        fields.get(0).setText("Porch Cam");
        assertEquals(CAMERA, fields.get(1).getText().toString());
        fields.get(2).setText(password);
        positive();
    }

    /**
     * Depth-first, pre-order walk; the loop's instanceof test guards the cast, so a leaf view adds
     * itself at most and returns.
     */
    private static void edits(View v, List<EditText> out) {
        if (v instanceof EditText) {
            out.add((EditText) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            edits(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** PAW01 by cable up to the found camera's add dialog. */
    private void cableSearch() {
        // The wrong-password test shows the part after the last colon is the password the camera
        // accepts: "campass" passes and "wrong" is refused.
        System.setProperty("tutk.devices", CAMERA + "@127.0.0.1:campass");
        start(WizardActivity.class, null);
        chooseModel(R.string.wizard_model_paw01);
        click(R.id.btn_cable);
        click(R.id.btn_next);
        // The camera row must show and the search's dialog must be gone before the row is clicked,
        // or dialog() in addCamera would find the wrong dialog.
        waitFor(() -> text(CAMERA) != null && dialog() == null, 10);
        ((View) text(CAMERA).getParent()).performClick();
        idle();
    }

    @Test
    public void cameraByCableIsBoundToASavedGatewayAndOpensAfterLogin() throws Exception {
        // The saved gateway's uid is the local address, so the pick screen lists it under that
        // text and the binding reaches the running gateway.
        AppPrefs.setGatewayInfo(RuntimeEnvironment.getApplication(), new JSONArray().put(new JSONObject().put("uid", address)
                .put("gatewayName", "Home").put("userName", "admin").put("password", "888888")).toString());
        cableSearch();
        addCamera("campass");
        waitFor(() -> screen() instanceof GatewayPickFragment, 20);
        click(R.id.btn_binding);
        ((View) text(address).getParent()).performClick();
        waitFor(() -> screen() instanceof SetupDoneFragment, 20);
        // The binding must have written the camera as the first entry of the gateway's cameras
        // array, with the uid, password and display name from the add dialog.
        JSONObject camera = gateway.state().config().getJSONArray("cameras").getJSONObject(0);
        assertEquals(CAMERA + " campass Porch Cam", camera.getString("uid") + " " + camera.getString("password") + " " + camera.getString("display"));

        // Tapping the text shows the monitor before the login button is used.
        click(R.id.text);
        assertEquals(View.VISIBLE, find(R.id.monitor).getVisibility());
        click(R.id.btn_login);
        click(R.id.btn_login); // a second tap within the second opens no second sign-in
        // Bound of 2 after the double tap: the activity must be finishing, and only one
        // LoginActivity start is followed next.
        waitFor(() -> activity.isFinishing(), 2);
        follow(LoginActivity.class);
        follow(MainActivity.class);
        waitFor(() -> activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof CameraFragment, 20);
        View shown = activity.getFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals("Porch Cam", ((TextView) shown.findViewById(R.id.sensor_title)).getText().toString());
        // the gateway answered the binding, so its connect timeout is over
        ShadowLooper.idleMainLooper(25, TimeUnit.SECONDS);
        assertNull(text(string(R.string.string_message_login_error)));
    }

    /** Gives the camera found by Wi-Fi the network Cafe from its own list; the 30 s wait then starts. */
    private void cameraOnCafe() {
        System.setProperty("tutk.devices", CAMERA + "@127.0.0.1:campass");
        // Two networks are offered; Cafe's 35 is what the signal line shows once it is chosen.
        System.setProperty("tutk.wifi", "HomeNet:80:4,Cafe:35");
        start(WizardActivity.class, null);
        chooseModel(R.string.wizard_model_paw01);
        click(R.id.btn_wifi);
        click(R.id.btn_next);
        // The search shows a ProgressDialog first; only a dialog of another kind is the add-camera
        // dialog.
        waitFor(() -> dialog() != null && !(dialog() instanceof ProgressDialog), 10);
        addCamera("campass");
        waitFor(() -> screen() instanceof WifiNetworkListFragment, 20);
        click(R.id.btn_connect);
        waitFor(() -> text("Cafe") != null, 20);
        ((View) text("Cafe").getParent()).performClick();
        idle();
        assertEquals("Signal: 35%", ((TextView) find(R.id.text_signal)).getText().toString());
        setText(R.id.pwd_edit, "cafe pass");
        positive();
        // The join is confirmed by the IOTCCamera log tag carrying the camera's uid and the
        // network name.
        waitFor(() -> ShadowLog.getLogsForTag("IOTCCamera").toString().contains(CAMERA + " joins Wi-Fi Cafe"), 20);
        idle();
    }

    @Test
    public void cameraByWifiIsGivenTheNetworkChosenFromItsOwnListThenWaits() {
        cameraOnCafe();
        // Right after the join the wizard still waits, so the gateway pick is not shown yet.
        assertFalse(screen() instanceof GatewayPickFragment);
        // the user goes to the home screen during the wait and comes back after it
        current().pause().stop().saveInstanceState(new Bundle());
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        current().start().resume();
        idle();
        // The pick screen appears on return, so a wait that ends while the activity is stopped
        // still takes effect.
        assertTrue(screen() instanceof GatewayPickFragment);
    }

    @Test
    public void closingTheWizardDuringAWaitEndsTheWait() {
        cameraOnCafe();
        // Destroying during the 30 s wait and then running the clock past it must raise nothing.
        current().pause().stop().destroy();
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);

        // With the gateway stopped the PSC05 connect is still pending when the wizard is
        // destroyed; 16 s covers its 15 s limit.
        gateway.stop();
        connectPsc05();
        current().pause().stop().destroy();
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
    }

    @Test
    public void cableConnectReportsAWrongPasswordAndATimeout() {
        cableSearch();
        addCamera("wrong");
        waitFor(() -> text(string(R.string.string_message_wrong_password)) != null, 20);
        // Dismisses the wrong-password message so the device list can be used again.
        positive();
        // With no device property the camera no longer answers, so the second add, even with the
        // right password, ends in the timeout toast.
        System.clearProperty("tutk.devices");
        ((View) text(CAMERA).getParent()).performClick();
        idle();
        addCamera("campass");
        waitFor(() -> "Timeout!!".equals(toast()), 60);
        // After the timeout the wizard stays on the cable device list.
        assertTrue(screen() instanceof CableDeviceListFragment);
    }

    @Test
    public void psc05PasswordsThatDifferAreAskedAgainAndNothingIsSent() {
        connectPsc05();
        waitFor(() -> screen() instanceof Psc05WifiFragment, 14);
        click(R.id.btn_next);
        waitFor(() -> dialog() != null && alert().getListView() != null, 20);
        shadowOf(alert()).clickOnItem(0);
        idle();
        setText(R.id.editText_password, "one");
        // Two different entries must be refused before anything reaches the gateway.
        setText(R.id.editText_pwd_confirm, "two");
        positive();
        assertEquals(string(R.string.string_message_password_not_correct), toast());
        // The chosen network's name stays in the form, so the user can retype the passwords.
        assertEquals("HomeNet", ((TextView) find(R.id.editText_login)).getText().toString());
        // No setstassid command at all means nothing of the join was sent.
        assertFalse(gateway.state().commands().toString().contains("setstassid"));
    }

    @Test
    public void psc05SetupAddressNotAnsweringSaysSoAfter15s() {
        // Nothing answers at the setup address, so the connect step must report failure and remain
        // on its own screen.
        gateway.stop();
        connectPsc05();
        waitFor(() -> text(string(R.string.wizard_connect_fail)) != null, 16);
        assertTrue(screen() instanceof Psc05ConnectFragment);
    }

    @Test
    public void backAfterChoosingAModelAsksBeforeLeaving() {
        start(WizardActivity.class, null);
        chooseModel(R.string.wizard_model_paw01);
        // A key other than back neither finishes the activity nor asks anything.
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertFalse(activity.isFinishing());
        // Back returns true (consumed) and only shows the leave question; the activity finishes
        // after the positive button.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
        assertNotNull(text(string(R.string.wizard_paw01_leave_message)));
        assertFalse(activity.isFinishing());
        positive();
        assertTrue(activity.isFinishing());
    }
}

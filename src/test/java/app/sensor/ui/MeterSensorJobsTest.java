/*
 * Drives switch-style dialogs and reads the results back from the gateway state. It covers on and
 * off for Hall Light, an icon saved only on back, the PAN06 curtain's two relay channels, and a
 * PAN27 key type added by reseeding the gateway. It also covers user codes on a Z-Wave lock and a
 * ZigBee lock. code() reads the code field, and code(user, code) picks the user and submits the
 * code.
 */
package app.sensor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import alnenix.com.Main.Defined.Global_Value;
import com.bluguard.smarthome.R;

/** Switch, meter, PAN06 curtain, PAN27 key and door-lock screens (MeterSensorFragment, ActionNames). */
public class MeterSensorJobsTest extends SensorDetailScreenTest {

    private String code() {
        return ((EditText) find(R.id.editText_code)).getText().toString();
    }

    private void code(int user, String code) {
        ((Spinner) find(R.id.spinner_id)).setSelection(user - 1);
        setText(R.id.editText_code, code);
        tap(R.id.text_set);
    }

    @Test
    public void onAndOffSwitchTheChannel() {
        openScreen("Hall Light");
        tap(R.id.btn2);
        // btn2 must drive the channel to 255 and btn1 back to 0.
        waitFor(() -> gateway.state().channelValue(258, 0) == 255, 5);
        tap(R.id.btn1);
        waitFor(() -> gateway.state().channelValue(258, 0) == 0, 5);
    }

    @Test
    public void chosenIconIsSavedOnBack() {
        openScreen("Kettle");
        tap(R.id.relativeLayout);
        ((GridView) dialog().findViewById(R.id.icon_grid)).getChildAt(3).findViewById(R.id.Image).performClick();
        idle();
        // Picking the icon alone must not reach the gateway; only leaving through bottom_previous
        // saves it.
        assertFalse(gateway.state().userData().toString().contains("g_meter_3_"));
        tap(R.id.bottom_previous);
        waitFor(() -> gateway.state().userData().toString().contains("{\"key\":\"E1A2B3C4.259.0\",\"icon_name\":\"g_meter_3_\"}"), 5);
    }

    @Test
    public void pan06CurtainOpensAndClosesThroughItsRelays() {
        openScreen("Window Curtain");
        tap(R.id.btn2);
        // Open drives relay channel 1 and close drives relay channel 2, each to 255.
        waitFor(() -> gateway.state().channelValue(276, 1) == 255, 5);
        tap(R.id.btn1);
        waitFor(() -> gateway.state().channelValue(276, 2) == 255, 5);
    }

    @Test
    public void pan27KeyTypeIsSetPerChannel() throws Exception {
        // Inserts a PAN27 interface holding device 257 with key types [0, 0] before the protocol-2
        // entry; the matched text is put back at the end so that entry stays intact.
        reseed("{\"uid\": 512, \"protocol\": 2,", "{\"uid\": 2304, \"protocol\": 1, \"home_id\": \"PAN27\", \"devname\": \"ttyS1\", \"devices\": ["
                + "{\"uid\": 257, \"pan27_info\": {\"key_type\": [0, 0]}, \"channel\": [{\"chid\": 1, \"functype\": 23, \"ctrltype\": 1, \"name\": \"Key 1\"}]}]},\n"
                + "    {\"uid\": 512, \"protocol\": 2,");
        int model = Global_Value.gatewayModel;
        try {
            openScreen("Key 1");
            tap(R.id.btn_switch_setting);
            tap(R.id.layout_push);
            assertEquals("PAN27", control("config_pan27_key_type").getString("home_id"));
            waitFor(() -> gateway.state().device(257).toString().contains("\"key_type\":[1,0]"), 5);
        } finally {
            Global_Value.gatewayModel = model; // a PAN27 interface sets the model for good
        }
    }

    @Test
    public void zwaveLockUserCodesAreReadSetAndCleared() throws Exception {
        openScreen("Front Door Lock");
        tap(R.id.btn_usercode);
        tap(R.id.text_get);
        waitFor(() -> code().equals("1234"), 5);
        int reloads = reloads();
        code(2, "5678");
        // The code goes out as 2 for the user, then 1, then the digits as character codes, where
        // 53 to 56 are '5' to '8'.
        assertEquals("[2,1,53,54,55,56]", control("user_code_set").get("val").toString());
        // Setting a code must make the screen reload once before the new code shows.
        waitForReloads(reloads + 1);
        assertEquals("5678", code());
        tap(R.id.text_remove);
        // Removing shows the dashed placeholder at once, and the gateway must then drop user 2's
        // entry.
        assertEquals("- - - -", code());
        waitFor(() -> !gateway.state().device(264).optJSONObject("usercodes").has("2"), 5);
    }

    @Test
    public void zigbeeLockUserCodesGoThroughTheLockCluster() throws Exception {
        openScreen("Gate Lock");
        tap(R.id.btn_usercode);
        tap(R.id.text_get);
        waitFor(() -> code().equals("2580"), 10);
        // Advances the main looper by 5 seconds, running delayed tasks due in that span before the
        // code is set.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        code(3, "4321");
        // The set must appear on the ZigBee lock as a user_id 3 entry with usercode 4321.
        waitFor(() -> gateway.state().device(1282).toString().contains("{\"user_id\":3,\"usercode\":\"4321\"}"), 10);
    }
}

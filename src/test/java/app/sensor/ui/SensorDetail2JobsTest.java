/*
 * Checks SensorDetailFragment2 through the "Front Door" door sensor. The status text must follow a
 * reported event, and the chosen icon must be stored in the user data on leaving. The manual
 * button must open its page, and a configuration write on this battery device must ask for a
 * wake-up. Tamper notification is checked on a gateway whose seed swversion is rewritten before
 * sign-in, so the screen takes its older-gateway path.
 */
package app.sensor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import com.bluguard.smarthome.R;

/** The plain sensor screen (SensorDetailFragment2), through the door sensor "Front Door" (uid 265, maker 316). */
public class SensorDetail2JobsTest extends SensorDetailScreenTest {

    @Test
    public void doorStatusFollowsTheSensorAndTheChosenIconIsSavedOnBack() throws Exception {
        openScreen("Front Door");
        // The event is queued on the gateway for device 265, channel 0; the status text changes
        // only after the app polls and handles it, hence the 10 s wait.
        gateway.state().reportEvent(265, 0, 4102, 255);
        TextView status = scrollTo(R.id.text_status);
        waitFor(() -> "Open".equals(status.getText().toString()), 10);
        assertEquals("Open", ((TextView) scrollTo(R.id.status)).getText().toString());

        tap(R.id.relativeLayout);
        ((GridView) dialog().findViewById(R.id.icon_grid)).getChildAt(1).findViewById(R.id.Image).performClick();
        idle();
        tap(R.id.bottom_previous);
        // The icon is written on leaving, not on picking, so the user data is checked only after
        // the back tap.
        waitFor(() -> gateway.state().userData().toString().contains("{\"key\":\"E1A2B3C4.265.0\",\"icon_name\":\"g_doorwindow_2_\"}"), 5);
    }

    @Test
    public void manualOpensAndABatterySensorAsksToBeWokenUp() throws Exception {
        openScreen("Front Door");
        tap(R.id.btn_config_manuel);
        assertEquals("http://manuals.example/brand_two_config_316_32_2", shadowOf(activity).getNextStartedActivity().getDataString());

        setText(R.id.editText_param, "2");
        setText(R.id.editText_value, "1");
        tap(R.id.text_write);
        assertNotNull(text(string(R.string.dialog_helper_wakeup)));
        // The write still goes out after the wake-up prompt is shown.
        waitFor(() -> gateway.state().lastControl("configuration_set") != null, 5);
    }

    @Test
    public void notificationsAreSetOnChannelZeroOfAnOlderGateway() throws Exception {
        reseed("\"swversion\": \"2.1\"", "\"swversion\": \"1.9\"");
        openScreen("Front Door");
        tap(R.id.btn_security);
        ((CheckBox) scrollTo(R.id.checkbox3)).performClick();
        assertEquals(0, control("settampernotify").getInt("chid"));
        waitFor(() -> gateway.state().channel(265, 0).optInt("tampernotify", -1) == 0, 5);
    }
}

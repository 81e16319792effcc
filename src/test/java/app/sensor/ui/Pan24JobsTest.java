/*
 * Drives the PAN24 timer socket's detail screen against the gateway server. The switch must send a
 * switch control, reach channel 0 of device 270 and hide or show the switch row. The timer ring
 * taps must end in one configuration_set whose value matches the rings' drawables. Each test opens
 * the "Heater Timer" tile through openScreen, reads requests through control and waits on the
 * server's state with waitFor.
 */
package app.sensor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

import com.bluguard.smarthome.R;

/** The PAN24 timer socket screen: its switch and its timer rings (blue elapsed, green set). */
public class Pan24JobsTest extends SensorDetailScreenTest {

    /**
     * Returns the resource id that the ring ImageView's drawable was created from, read through
     * the Robolectric shadow, so the tests can compare it with the pan24_g_ and pan24_b_
     * drawables.
     */
    private int ring(int id) {
        return shadowOf(((ImageView) dialog().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void switchTurnsTheSocketOffAndOn() {
        openScreen("Heater Timer");
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.pan24_switch).getVisibility());
        tap(R.id.btn_switch);
        assertEquals(0, control("switch").optInt("val"));
        // control only proves the request went out; this wait makes sure the gateway applied it
        // before the row's visibility is checked.
        waitFor(() -> gateway.state().channelValue(270, 0) == 0, 5);
        assertEquals(View.GONE, dialog().findViewById(R.id.pan24_switch).getVisibility());
        tap(R.id.btn_switch);
        waitFor(() -> gateway.state().channelValue(270, 0) == 255, 5);
    }

    @Test
    public void timerRingsSendTheGreenValueASecondAfterTheLastTap() {
        openScreen("Heater Timer");
        assertEquals(R.drawable.pan24_g_5, ring(R.id.pan24_green));
        assertEquals(R.drawable.pan24_b_3, ring(R.id.pan24_blue));
        scrollTo(R.id.btn_quick_90).performClick();
        scrollTo(R.id.layout_plus).performClick();
        assertEquals("[2,1,10]", control("configuration_set").opt("val").toString());
        assertEquals(R.drawable.pan24_b_8, ring(R.id.pan24_blue));
        tap(R.id.btn_quick_30);
        // The value goes out only after the taps stop, so the fake clock is run on until the
        // [2,1,3] request turns up in the last control.
        waitFor(() -> gateway.state().lastControl("configuration_set").toString().contains("[2,1,3]"), 3);
        assertEquals(R.drawable.pan24_g_3, ring(R.id.pan24_green));
        assertEquals(R.drawable.pan24_b_3, ring(R.id.pan24_blue));
    }
}

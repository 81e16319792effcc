/*
 * Drives the curtain dialog and reads the results back from the gateway state. For Blinds, a tap
 * at the bar's right end sets the level, and a chosen icon is saved on leaving. For Patio Blinds,
 * it checks stop, the curtain logic checkbox and a travel distance.
 */
package app.sensor.ui;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SeekBar;

import org.junit.Test;

import com.bluguard.smarthome.R;

/** The curtain screen (CurtainSensorFragment): "Blinds" (uid 261) and the PAN26 "Patio Blinds" (uid 268, chid 6). */
public class CurtainJobsTest extends SensorDetailScreenTest {

    @Test
    public void levelAndIconOfACurtain() throws Exception {
        openScreen("Blinds");
        SeekBar bar = scrollTo(R.id.Bar);
        // A tap at fraction 1 sets the full level, which the gateway must store as 99.
        DimmerJobsTest.touch(bar, 1f);
        idle();
        waitFor(() -> gateway.state().channelValue(261, 0) == 99, 5);

        tap(com.zenvivio.libm2m.R.id.icon);
        ((GridView) dialog().findViewById(R.id.icon_grid)).getChildAt(1).findViewById(R.id.Image).performClick();
        idle();
        tap(R.id.bottom_previous);
        // The icon choice reaches user data only after the back tap, keyed with uid 261 and chid
        // 0.
        waitFor(() -> gateway.state().userData().toString().contains("{\"key\":\"E1A2B3C4.261.0\",\"icon_name\":\"g_curtain_1_\"}"), 5);
    }

    @Test
    public void pan26CurtainStopsAndTakesLogicAndTravelTime() throws Exception {
        openScreen("Patio Blinds");
        tap(R.id.btn_stop);
        // Stop goes out as switch 255.
        assertEquals(255, control("switch").getInt("val"));

        tap(R.id.btn_curtain_setting);
        ((CheckBox) scrollTo(R.id.chb_curtain_logic)).performClick();
        assertEquals(1, control("setcurtain_logic").getInt("val"));
        waitFor(() -> gateway.state().channel(268, 6).optInt("curtain_logic") == 1, 5);

        setText(R.id.distance_edit, "150");
        tap(R.id.btn_confirm);
        // Confirming a distance of 150 must send switch 250 on chid 6.
        waitFor(() -> gateway.state().lastControl("switch").optInt("val") == 250, 5);
        assertEquals(6, gateway.state().lastControl("switch").getInt("chid"));
    }
}

/*
 * Drives the colour dimmer dialog for a Z-Wave RGBW bulb and a ZigBee colour lamp, checking the
 * val each control sends and what the gateway stores. sent() reads the val of the last control of
 * a command. touch() replays a timed gesture, and slideToTheEnd drags a seek bar from its left
 * padding to its last pixel.
 */
package app.sensor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

import com.bluguard.smarthome.R;

/** The colour dimmer screen: presets and wheel, warm/cold and brightness sliders, Z-Wave and ZigBee bulbs. */
public class ColorDimmerJobsTest extends SensorDetailScreenTest {

    private String sent(String cmd) {
        // val is compared as its JSON text, so arrays must match in order and without spaces.
        return control(cmd).opt("val").toString();
    }

    private void touch(View v, float x, float y, int... actions) {
        long t = SystemClock.uptimeMillis();
        for (int action : actions) {
            // Every event shares t as its down time, and each one's event time is 20 ms after the
            // one before.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, action, x, y, 0));
        }
        idle();
    }

    /** Drags the slider from its left end to the right end and lets go. */
    private void slideToTheEnd(int id) {
        SeekBar bar = scrollTo(id);
        float y = bar.getHeight() / 2f;
        touch(bar, bar.getPaddingLeft(), y, MotionEvent.ACTION_DOWN);
        touch(bar, bar.getWidth() - 1, y, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
    }

    @Test
    public void presetAndWheelSendTheColourToTheZwaveBulb() throws Exception {
        openScreen("RGBW Bulb");
        tap(R.id.color_btn1);
        // After the leading 5, values pair a component with its level: component 2 gets 255 and
        // components 0, 1, 3 and 4 get 0. The gateway then stores comp_id 2 at 255 as the third
        // comp_values entry.
        assertEquals("[5,0,0,1,0,2,255,3,0,4,0]", sent("switch_color_set"));
        assertEquals("{\"comp_id\":2,\"value\":255}",
                gateway.state().channel(275, 0).getJSONObject("switch_color").getJSONArray("comp_values").get(2).toString());
        View wheel = scrollTo(R.id.colorPickerView);
        // The touch lands on the wheel's left edge at mid-height, the radius being half the
        // shorter side; that point must give components 3 and 4 at 255 and component 2 at 0.
        touch(wheel, wheel.getWidth() / 2f - Math.min(wheel.getWidth(), wheel.getHeight()) / 2f, wheel.getHeight() / 2f,
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals("[5,0,0,1,0,2,0,3,255,4,255]", sent("switch_color_set"));
    }

    @Test
    public void slidersSendWarmColdAndBrightnessWhenLetGo() {
        openScreen("RGBW Bulb");
        slideToTheEnd(R.id.warmBar);
        // Each white slider at its end sends 255, with the middle entry telling warm (0) from cold
        // (1).
        assertEquals("[1,0,255]", sent("switch_color_set"));
        slideToTheEnd(R.id.coldBar);
        assertEquals("[1,1,255]", sent("switch_color_set"));
        slideToTheEnd(R.id.lightBar);
        // Brightness at the far end goes out as switch 99, while the warm label reads 100 %.
        assertEquals(99, control("switch").optInt("val"));
        assertEquals(99, gateway.state().channelValue(275, 0));
        assertEquals(string(R.string.string_UI_warm) + " 100 %", ((TextView) find(R.id.warm_text)).getText().toString());
    }

    @Test
    public void aReportFromTheBulbMovesTheBrightness() throws Exception {
        openScreen("RGBW Bulb");
        gateway.state().report(275, 0, 30, 0);
        // A reported level of 30 must move the bar to 30 and the status text to "30 %".
        waitFor(() -> ((SeekBar) dialog().findViewById(R.id.lightBar)).getProgress() == 30, 5);
        assertEquals("30 %", ((TextView) scrollTo(R.id.status)).getText().toString());
    }

    @Test
    public void zigbeeBulbTakesZigbeeColoursAndHasNoWhiteSliders() throws Exception {
        openScreen("Colour Lamp");
        // isShown is false for a view that is hidden itself or sits in a hidden parent.
        assertFalse(dialog().findViewById(R.id.warmBar).isShown());
        assertFalse(dialog().findViewById(R.id.coldBar).isShown());
        tap(R.id.color_btn3);
        assertEquals("255", sent("zigbee_switch_color_set"));
        assertEquals(255, gateway.state().channel(1281, 0).getLong("zigbee_switch_color"));
    }
}

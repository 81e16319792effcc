/*
 * Checks that the Lamp dimmer sends its level when the bar is released and follows reports from
 * the gateway. touch() is also used by the curtain test.
 */
package app.sensor.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;

import com.bluguard.smarthome.R;

/** The dimmer screen (DimmerFragment), through "Lamp" (uid 260). */
public class DimmerJobsTest extends SensorDetailScreenTest {

    /** Taps the bar at this fraction of its width, as a finger would. */
    static void touch(SeekBar bar, float fraction) {
        // Maps the fraction onto the track between the paddings; for example, with 20 padding on
        // each side of a 200-wide bar, 0.5 lands at x 100.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void levelIsSentWhenTheBarIsReleasedAndFollowsTheDevice() throws Exception {
        openScreen("Lamp");
        SeekBar bar = scrollTo(R.id.Bar);
        touch(bar, 0.5f);
        idle();
        // Bar progress is one above the level sent: progress 1 is level 0, and a report of 70
        // gives progress 71.
        int level = bar.getProgress() - 1;
        waitFor(() -> gateway.state().channelValue(260, 0) == level, 5);
        assertEquals(level + " %", ((TextView) find(R.id.bar_value)).getText().toString());

        touch(bar, 0f);
        idle();
        waitFor(() -> gateway.state().channelValue(260, 0) == 0 && bar.getProgress() == 1, 5);

        gateway.state().report(260, 0, 70, 0);
        waitFor(() -> bar.getProgress() == 71, 10);
        assertEquals("70 %", ((TextView) find(R.id.bar_value)).getText().toString());
    }
}

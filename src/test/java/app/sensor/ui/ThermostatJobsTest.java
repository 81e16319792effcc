package app.sensor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;

import com.bluguard.smarthome.R;

/** The thermostat screens, each opened from its tile: generic, PAC03, PAR01 (with its TV panels) and ZXT-120. */
public class ThermostatJobsTest extends SensorDetailScreenTest {

    private String sent(String cmd) {
        return control(cmd).opt("val").toString();
    }

    /** Taps the wheel below its middle, which steps it on by one as a finger does. */
    private void stepOn(int id) {
        View wheel = scrollTo(id);
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() * 5 / 6f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void genericThermostatSendsAWheelChangeASecondLater() {
        openScreen("Thermostat");
        NumberPicker mode = scrollTo(R.id.mode);
        assertEquals(1, mode.getValue());
        int reloads = reloads();
        stepOn(R.id.mode);
        assertEquals("[2]", sent("thermostat_mode_set"));
        // the mode send's status report sets the wheels back to the gateway's values: it lands before the next turn
        waitForReloads(reloads + 1);
        stepOn(R.id.temperature);
        assertEquals("[2,34,0,230]", sent("thermostat_setpoint_set"));
        waitFor(() -> gateway.state().device(262).toString().contains("\"setpoint_value\":23"), 3);
    }

    @Test
    public void pac03SendsSetpointAndFanOnceAfterTheLastTap() {
        openScreen("Bedroom AC");
        assertEquals("24\u2103", ((TextView) scrollTo(R.id.text_temp)).getText().toString());
        View up = scrollTo(R.id.btn_up), plus = scrollTo(R.id.btn_plus);
        int reloads = reloads();
        // one burst, as a quick finger: the setpoint's status report would otherwise reset a fan level not yet sent
        up.performClick();
        up.performClick();
        plus.performClick();
        idle();
        assertEquals("[2,34,1,4]", sent("thermostat_setpoint_set"));
        assertEquals("[2]", sent("thermostat_fan_mode_set"));
        assertEquals(1, controls("thermostat_setpoint_set"));
        // each send's status report (event 5007) reloads the screen from the gateway: both land before the next tap
        waitForReloads(reloads + 2);
        tap(R.id.btn_heat);
        waitFor(() -> controls("thermostat_setpoint_set") == 2, 3);
        assertEquals("[1]", sent("thermostat_mode_set"));
        assertEquals("[1,34,1,4]", sent("thermostat_setpoint_set"));
    }

    @Test
    public void par01LearnDialogSendsTheCodeOfTheChosenSetting() {
        openScreen("IR Blaster");
        tap(R.id.layout_learn_1);
        tap(R.id.c20);
        assertEquals("[25,2,0,5]", sent("configuration_set"));
        tap(R.id.btn_on);
        assertEquals("[5]", sent("thermostat_mode_set"));
    }

    @Test
    public void par01TvPanelReplacesTheThermostatAndSendsItsKeys() {
        openScreen("IR Blaster");
        tap(R.id.chb_tv);
        assertEquals("[27,1,0]", sent("configuration_set"));
        assertEquals(View.GONE, dialog().findViewById(R.id.layout1).getVisibility());
        View panel = dialog().findViewById(R.id.main_control_detail);
        assertTrue(panel.isShown());
        panel.findViewById(R.id.btn_power).performClick();
        assertEquals("[0]", sent("thermostat_mode_set"));
        View second = dialog().findViewById(R.id.second_control_detail);
        second.findViewById(R.id.btn_learn).performClick();
        int before = controls("configuration_set");
        second.findViewById(R.id.btn_vol_up).performClick();
        // the [27,1,0] above is already there: wait for this key's own request
        waitFor(() -> controls("configuration_set") > before, 5);
        assertEquals("[25,2,0,26]", sent("configuration_set"));
        second.findViewById(R.id.btn_vol_up).performClick();
        assertEquals("[1,34,1,14]", sent("thermostat_setpoint_set"));
    }

    @Test
    public void zxt120LearnTakesOnePressThenSetpointsAndFanGoOut() {
        openScreen("Office AC");
        tap(R.id.learn);
        tap(R.id.c22);
        assertEquals("[25,2,0,5]", sent("configuration_set"));
        tap(R.id.c22);
        assertEquals("[2,34,0,220]", sent("thermostat_setpoint_set"));
        // a setpoint of the other mode: the tap returns at once, and the setpoint follows the mode command
        View h25 = scrollTo(R.id.h25);
        long start = System.nanoTime();
        h25.performClick();
        assertTrue(System.nanoTime() - start < 500_000_000L);
        idle();
        assertEquals("[1]", sent("thermostat_mode_set"));
        waitFor(() -> "[1,34,0,250]".equals(sent("thermostat_setpoint_set")), 2);
        tap(R.id.fan_mode);
        tap(R.id.btn3);
        assertEquals("[3]", sent("thermostat_fan_mode_set"));
    }

    @Test
    public void zxt120UnitBoxRelabelsTheSetpointsInFahrenheit() {
        openScreen("Office AC");
        tap(R.id.unit_chb);
        assertEquals("66.2°F", ((TextView) scrollTo(R.id.c19)).getText().toString());
        tap(R.id.c19);
        assertEquals("[2,34,0,190]", sent("thermostat_setpoint_set"));
    }
}

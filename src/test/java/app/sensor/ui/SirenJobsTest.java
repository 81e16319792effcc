/*
 * Tests the siren detail screen. A Z-Wave siren's sound buttons send a switch value, and mute sets
 * it back to 0, with the status text following each. The gateway's own siren changes the syssound
 * setting instead of sending a switch. Tamper notify is sent on a gateway whose seed version is
 * edited to 1.9.
 */
package app.sensor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import org.junit.Test;

import alnenix.com.Main.Defined.Global_Value;
import com.bluguard.smarthome.R;

/** The siren screen: a Z-Wave siren's sounds and mute, and the gateway's own siren sound. */
public class SirenJobsTest extends SensorDetailScreenTest {

    @Test
    public void soundsAndMuteSwitchTheSiren() {
        openScreen("Siren");
        tap(R.id.siren3);
        assertEquals(3, control("switch").optInt("val"));
        waitFor(() -> gateway.state().channelValue(263, 0) == 3, 5);
        // the sound's status report ("alarm on") is handled before the mute, or it would land after it
        int report = lastEvent();
        // lastEvent is read right after the sound reached the gateway; once
        // Global_Value.currentSeq reaches it, the app has handled that report.
        waitFor(() -> Global_Value.currentSeq >= report, 5);
        idle();
        assertEquals(string(R.string.sensor_status_alarm_on), ((TextView) scrollTo(R.id.status)).getText().toString());
        tap(R.id.siren_mute);
        waitFor(() -> gateway.state().channelValue(263, 0) == 0, 5);
        assertEquals(string(R.string.sensor_status_alarm_off), ((TextView) scrollTo(R.id.status)).getText().toString());
    }

    @Test
    public void gatewaySirenSetsTheSystemSoundAndHidesTheDeviceRows() {
        openScreen("Gateway siren");
        assertFalse(dialog().findViewById(R.id.layout13).isShown());
        tap(R.id.siren2);
        // The setting is read back from the gateway server's state, not from the request.
        waitFor(() -> "2".equals(gateway.state().setting("syssound")), 5);
        assertEquals(null, gateway.state().lastControl("switch"));
    }

    @Test
    public void tamperNotifyIsSetOnAVersion1Gateway() throws Exception {
        reseed("\"swversion\": \"2.1\"", "\"swversion\": \"1.9\"");
        openScreen("Siren");
        // The checkbox id comes from the library's resources, not the app's.
        tap(com.zenvivio.libm2m.R.id.checkbox);
        assertEquals(1, control("settampernotify").optInt("val"));
        waitFor(() -> gateway.state().channel(263, 0).optInt("tampernotify") == 1, 5);
    }
}

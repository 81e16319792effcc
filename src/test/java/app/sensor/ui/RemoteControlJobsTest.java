/*
 * Exercises the IR remote control screen of the "TV Remote" device. Key taps go out as
 * simpleAVcontrol controls on channel 1, while port and panel choices go out as setconfig
 * commands. A learn must capture exactly one key. The helpers read the gateway server's raw
 * command log, so the tests can count and pick out requests whatever order they were sent in.
 */
package app.sensor.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

import com.bluguard.smarthome.R;

/** The IR remote control screen (channel 1 of "TV Remote"): keys, learning, hotkeys and the IR port. */
public class RemoteControlJobsTest extends SensorDetailScreenTest {

    /** The values the stand-in got through setconfig under this key, oldest first. */
    private List<String> setconfig(String key) {
        // Scans every logged command. In an sdk.cgi line the JSON follows the 8-character "sdk.cgi
        // " prefix, and only the first entry of its datas array is compared with the key.
        List<String> out = new ArrayList<>();
        try {
            for (String c : gateway.state().commands()) {
                if (c.startsWith("sdk.cgi ") && c.contains("\"setconfig\"")) {
                    JSONObject data = new JSONObject(c.substring(8)).getJSONArray("datas").getJSONObject(0);
                    if (data.getString("key").equals(key)) out.add(data.getString("val"));
                }
            }
        } catch (JSONException e) {
            // A command that does not parse fails the test rather than being skipped.
            throw new AssertionError(e);
        }
        return out;
    }

    private long keys() {
        // Counts key sends by matching the command text, so any command naming simpleAVcontrol
        // counts once.
        return gateway.state().commands().stream().filter(c -> c.contains("simpleAVcontrol")).count();
    }

    /** A learning key blinks until the device answers, and with frames running the looper never idles. */
    private void openForLearning() {
        openScreen("TV Remote");
        // With the choreographer paused no frame callbacks run, so idle and waitFor can return
        // while the learn key blinks.
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void openingSelectsThePanelShowsTheIrPortAndKeysAreSent() {
        openScreen("TV Remote");
        waitFor(() -> setconfig("38").contains("1"), 5);
        waitFor(() -> shadowOf(dialog().findViewById(R.id.port3).getBackground()).getCreatedFromResId()
                == R.drawable.remote_control_button_bg_learn, 5);
        tap(R.id.power);
        JSONObject key = control("simpleAVcontrol");
        assertEquals(39, key.optInt("val"));
        assertEquals(1, key.optInt("chid"));
        tap(R.id.port5);
        waitFor(() -> setconfig("29").contains("5"), 5);
    }

    @Test
    public void learnTakesTheNextKeyOnly() {
        openForLearning();
        tap(R.id.learn);
        tap(R.id.HDMI2);
        waitFor(() -> setconfig("25").contains("408"), 5);
        // While learning, the tapped key is stored through setconfig and no key is sent; the
        // second tap must then send normally.
        assertEquals(0, keys());
        tap(R.id.HDMI2);
        waitFor(() -> keys() == 1, 5);
    }

    @Test
    public void aLearnedReplyWithNoLearnUnderWayIsTakenQuietly() {
        openScreen("TV Remote");
        Intent learned = new Intent(RemoteControlFragment.ACTION_REMOTE).putExtra("cmd", 37);
        // A learn result broadcast when no learn is under way must leave the next key alone, so
        // power still sends its own code.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(learned);
        idle();
        tap(R.id.power);
        assertEquals(39, control("simpleAVcontrol").optInt("val"));
    }

    @Test
    public void hotkeyLearnAlsoTakesOneKeyOnly() {
        openForLearning();
        tap(R.id.learn);
        tap(R.id.hotkey);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        idle();
        waitFor(() -> setconfig("25").contains("29"), 5);
        tap(R.id.power);
        waitFor(() -> keys() == 1, 5);
        assertEquals(List.of("29"), setconfig("25"));
    }
}

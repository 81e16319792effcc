/*
 * Base for the macro tests, with helpers that seed or restart the test gateway, open the macro
 * tab, tap views by their row text and find views by type. It also reads back the gateway's logged
 * command bodies and its stored macros and schedules. Every test first runs unprotectMacros, and
 * reseed repeats it because a restarted gateway holds fresh state. sent and stored are the two
 * ways tests check outcomes: what the app sent, and what the gateway kept.
 */
package app.macro;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;

import com.bluguard.smarthome.R;
import gateway.GatewayServer;
import testsupport.AppTest;

/** The macro tab and editor against the stand-in, whose macros are not write-protected here. */
public abstract class MacroTest extends AppTest {
    /**
     * Ids of the title and icon views come from the library's R, not the app's.
     */
    protected static final int TITLE = com.zenvivio.libm2m.R.id.title, ICON = com.zenvivio.libm2m.R.id.icon;

    @Before
    public void unprotectMacros() throws Exception {
        // JUnit runs this after AppTest's own setup, since superclass @Before methods go first;
        // the command goes straight to the gateway state as a local network request, like seed's
        // jsonsetall.
        gateway.state().network("jsonsetcheckbox=0", "127.0.0.1");
    }

    protected void seed(String json) throws Exception {
        gateway.state().network("jsonsetall=" + json, "127.0.0.1");
    }

    /** Restarts the stand-in on the seed with this text replaced. */
    protected void reseed(String from, String to) throws Exception {
        String seed = new String(Files.readAllBytes(Paths.get(GatewayServer.DEFAULT_SEED)), StandardCharsets.UTF_8);
        File file = File.createTempFile("seed", ".json");
        // replace swaps every occurrence of from, not only the first.
        Files.write(file.toPath(), seed.replace(from, to).getBytes(StandardCharsets.UTF_8));
        gateway.stop();
        gateway = new GatewayServer();
        // The app's cloud, weather and setup hosts are all pointed at the port that start returns.
        address = "127.0.0.1:" + gateway.start(0, USER, PASSWORD, file.getPath());
        for (String host : new String[]{"cloud", "weather", "setup"}) {
            System.setProperty("smarthome." + host + ".host", address);
        }
        // The new gateway starts from the seed again, so the setting is applied once more.
        unprotectMacros();
    }

    protected void openTab() {
        signIn();
        click(R.id.bottom_macro);
        waitFor(() -> text("Night Alarm") != null, 5);
    }

    /** Taps the view with this id in the row (cell) that shows this text. */
    protected void press(String text, int id) {
        View v = text(text);
        assertNotNull("no '" + text + "' in " + texts(), v);
        // findViewById also searches descendants, so the climb stops at the nearest ancestor
        // holding the id, which keeps the tap inside the same row; some ancestor must hold the id.
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        // performClick returns true only when a click listener ran, so a view without one fails
        // here.
        assertTrue(v.findViewById(id).performClick());
        idle();
    }

    /** The n-th view of this type in the newest dialog or screen. */
    protected <T extends View> T nth(Class<T> type, int n) {
        List<T> all = new ArrayList<>();
        ArrayDeque<View> queue = new ArrayDeque<>();
        // Breadth-first from the newest root, so n counts views level by level and index 0 is the
        // shallowest match; all.get throws when fewer than n+1 exist.
        queue.add(roots().get(0));
        while (!queue.isEmpty()) {
            View v = queue.poll();
            if (type.isInstance(v)) {
                all.add(type.cast(v));
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                queue.add(((ViewGroup) v).getChildAt(i));
            }
        }
        return all.get(n);
    }

    protected void save() {
        click(R.id.bottom_previous);
        // Waits up to 10 s for the editor to close; a refused save never closes it.
        waitFor(() -> find(R.id.bottom_previous) == null, 10);
    }

    /** The last network.cgi body "name=..." that contains this text, waiting up to 5 s for it. */
    protected JSONObject sent(String name, String contains) throws Exception {
        // A one-element array lets the lambda hand back its result.
        String[] found = new String[1];
        waitFor(() -> {
            // Every match overwrites found, so the last matching command wins.
            for (String c : gateway.state().commands()) {
                if (c.startsWith("network.cgi " + name + "=") && c.contains(contains)) {
                    // 13 skips "network.cgi " (12 characters) and the "="; for jsonsetall (10
                    // characters) the JSON body starts at index 23.
                    found[0] = c.substring(name.length() + 13);
                }
            }
            return found[0] != null;
        }, 5);
        return new JSONObject(found[0]);
    }

    protected static int dev(JSONObject item) throws Exception {
        return item.getJSONObject("target").getInt("dev");
    }

    /** The stand-in's macro or schedule with this title, or null. */
    protected JSONObject stored(String section, String title) throws Exception {
        JSONArray items = gateway.state().config().getJSONArray(section);
        for (int i = 0; i < items.length(); i++) {
            // optString keeps items without a title from throwing; the first match is returned.
            if (title.equals(items.getJSONObject(i).optString("title"))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }
}

/*
 * Base class for the device screen tests. It opens a device's detail screen by paging the device
 * tab to its tile, and replaces AppTest's view lookup. find, text and texts walk each root from
 * roots() through one recursive search whose id argument picks the mode. The tap helpers scroll
 * first, then click, then run idle, so the app's reaction lands before the next step. reseed swaps
 * the gateway server for one started from an edited copy of the seed, then points the app's host
 * properties at it.
 */
package app.sensor.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import gateway.GatewayServer;

import com.bluguard.smarthome.R;
import testsupport.AppTest;

/**
 * Base of the device screen tests: opens a device's screen from its tile in the device tab, and
 * finds views the way AppTest does, except that a group taller than the screen (the content of a
 * detail screen's scroll view) counts as shown when part of it is in sight; scrollTo brings a view
 * into sight as a user would.
 */
abstract class SensorDetailScreenTest extends AppTest {

    /**
     * Restarts the stand-in (before signing in) from the seed with this text replaced, for a kind of
     * gateway or device the shared seed does not hold.
     */
    protected void reseed(String from, String to) throws Exception {
        // The edit is a plain text replace over the whole seed; the assert makes a seed that lacks
        // the text fail here instead of quietly running the default case.
        String seed = new String(Files.readAllBytes(Paths.get(GatewayServer.DEFAULT_SEED)), StandardCharsets.UTF_8);
        assertTrue("seed lacks " + from, seed.contains(from));
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.replace(from, to).getBytes(StandardCharsets.UTF_8));
        gateway.stop();
        gateway = new GatewayServer();
        // The new server gets a new address, which replaces the one startGateway set, so the hosts
        // the app reads at sign-in reach it.
        address = "127.0.0.1:" + gateway.start(0, USER, PASSWORD, file.toString());
        for (String p : new String[]{"smarthome.cloud.host", "smarthome.weather.host", "smarthome.setup.host"}) {
            System.setProperty(p, address);
        }
    }

    /** Signs in, opens the device tab, turns its pages to the tile with this name and taps its icon. */
    protected void openScreen(String name) {
        signIn();
        click(R.id.bottom_device);
        waitFor(() -> find(R.id.device_icon) != null, 10);
        ViewPager pager = find(R.id.device_viewpager);
        List<String> seen = new ArrayList<>();
        // Pages are turned one at a time without animation until the name shows; seen gathers each
        // page's texts for the failure message.
        for (int page = 0; text(name) == null && page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            idle();
            seen.addAll(texts());
        }
        View tile = text(name);
        assertNotNull("no device tile '" + name + "' in " + seen, tile);
        while (tile.findViewById(R.id.device_icon) == null) tile = (View) tile.getParent();
        assertTrue(tile.findViewById(R.id.device_icon).performClick());
        idle();
        assertNotNull("no detail screen", scrollTo(R.id.sensor_title));
    }

    /** Scrolls the visible view with this id into sight and returns it, or null when there is none. */
    @SuppressWarnings("unchecked")
    protected <V extends View> V scrollTo(int id) {
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) {
                // The immediate flag makes a scroll view jump rather than animate, so one idle is
                // enough for the view to be in sight.
                v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
                idle();
                return (V) v;
            }
        }
        return null;
    }

    /** Scrolls to the view with this id and clicks it. */
    protected void tap(int id) {
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), scrollTo(id));
        // Found again with find, which applies the shown rule, now that the view is scrolled into
        // sight.
        View v = find(id);
        v.performClick();
        idle();
    }

    /** Clicks the view with this id inside the shown tile or row that holds this text. */
    protected void tapIn(String text, int id) {
        View v = text(text);
        assertNotNull(text + " not in " + texts(), v);
        while (v.findViewById(id) == null) v = (View) v.getParent();
        v.findViewById(id).performClick();
        idle();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <V extends View> V find(int id) {
        for (View root : roots()) {
            View v = search(root, id, null);
            if (v != null) return (V) v;
        }
        return null;
    }

    @Override
    protected TextView text(String text) {
        for (View root : roots()) {
            View v = search(root, 0, text);
            if (v != null) return (TextView) v;
        }
        return null;
    }

    @Override
    protected List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : roots()) search(root, -1, out);
        return out;
    }

    /**
     * Groups are exempt from the half-on-screen rule. A scroll view's content taller than the 1280
     * px screen counts as shown once any part is visible, while other views still need half of
     * each side in sight.
     */
    private static boolean shown(View v) {
        Rect r = new Rect();
        return v.getVisibility() == View.VISIBLE && v.getGlobalVisibleRect(r)
                && (v instanceof ViewGroup || r.width() * 2 >= v.getWidth() && r.height() * 2 >= v.getHeight());
    }

    /** The first shown view with this id (id 0: TextView with this text); id -1 collects all texts into the list. */
    private static View search(View v, int id, Object text) {
        // A hidden view cuts off its whole subtree. In collect mode a TextView is added and its
        // children are still searched, so search returns null and the list is the result.
        if (!shown(v)) return null;
        if (v instanceof TextView && id == -1 && ((TextView) v).getText().length() > 0) {
            ((List<String>) text).add(((TextView) v).getText().toString());
        } else if (id > 0 ? v.getId() == id : id == 0 && v instanceof TextView && text.toString().contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = search(((ViewGroup) v).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }
}

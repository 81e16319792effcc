/*
 * Drives the scene tab of a signed-in app against the local gateway server. Each test first seeds
 * scenes, checkbox flags or a stored order on the gateway, then signs in, acts on the scene grid
 * and checks the gateway's command log, channel values or user data. Seeding must come before
 * signIn because the tab reads this state while signing in. The move and firstTile helpers share
 * the grid: move runs the long-press reorder flow, and firstTile reads the name of child 0.
 */
package app.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import com.bluguard.smarthome.R;

/** The scene tab, where the app opens after signing in. */
public class SceneTabTest extends SceneTest {

    @Test
    public void hiddenScenesShowWhileTheCheckboxSaysSoAndProtectionDropsTheAddTile() throws Exception {
        // Away is invisible (flag 1) and has no comps; with the seed's checkbox setting it still
        // shows at first, alongside the + tile.
        gatewayScene("Away", 2, 1, "[]");
        signIn();
        waitFor(() -> text("Away") != null, 10);
        assertNotNull(text("+"));

        gateway.state().network("jsonsetcheckbox=16", "127.0.0.1"); // pro_scene on, show_macro_scene off
        // Both must vanish in the same pass, while the ordinary seed scene Evening stays listed.
        waitFor(() -> text("Away") == null && text("+") == null, 30);
        assertNotNull(text("Evening"));
    }

    @Test
    public void tappingASceneRunsItAndListsItsDevices() {
        signIn();
        press("Evening");
        // The run is checked on the gateway side by polling channels 258 and 260 until they hold
        // 255 and 40, because running a scene completes asynchronously.
        waitFor(() -> gateway.state().channelValue(258, 0) == 255 && gateway.state().channelValue(260, 0) == 40, 10);
        assertTrue(gateway.state().commands().contains("network.cgi doscene=Evening"));
        assertNotNull(text("Hall Light"));
        assertNotNull(text("Lamp"));
    }

    @Test
    public void anEmptySceneIsNotRun() throws Exception {
        // An empty comps array: pressing the tile must give the no-device toast and send no
        // doscene command at all.
        gatewayScene("Away", 2, 0, "[]");
        signIn();
        press("Away");
        assertEquals(string(R.string.string_message_no_device_in_scene), toast());
        assertFalse(gateway.state().commands().contains("network.cgi doscene=Away"));
    }

    @Test
    public void theClockLineShowsTheGatewayTime() {
        signIn();
        // Only the shape yyyy/MM/dd HH:mm:ss is checked in any shown text, not the actual time.
        waitFor(() -> texts().stream().anyMatch(t -> t.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d")), 10);
    }

    @Test
    public void theCameraStripShowsASnapshot() {
        signIn();
        click(R.id.btn_camera);
        waitFor(() -> find(R.id.monitor_img) != null && ((ImageView) find(R.id.monitor_img)).getDrawable() != null, 10);
        // The drawable check only proves that an image arrived; the command log proves it came
        // over the snapshot request.
        assertTrue(gateway.state().commands().contains("GET /media/snapshot_769.jpg"));
        click(R.id.btn_camera); // closed again: the open state is kept across sign-ins
    }

    @Test
    public void movingASceneUploadsTheNewOrder() throws Exception {
        gatewayScene("Away", 2, 0, "[]");
        signIn();
        move("Away", "Evening");
        // The gateway keeps the order as targetScenes in its user data, one title object per tile;
        // moving Away before Evening puts Away first.
        waitFor(() -> gateway.state().userData().optJSONArray("targetScenes").toString()
                .equals("[{\"title\":\"Away\"},{\"title\":\"Evening\"}]"), 10);
        assertEquals("Away", firstTile());
    }

    @Test
    public void aSceneMovedPastAHiddenOneLandsBeforeTheTappedOne() throws Exception {
        gatewayScene("Hidden", 3, 1, "[]");
        gatewayScene("Away", 2, 0, "[]");
        gatewayScene("Home", 4, 0, "[]");
        // The stored order leads with Hidden, and the checkbox setting is cleared to 0; the wait
        // below proves Hidden is then not shown, so Evening is the first tile.
        gateway.state().network("jsonsetuserdata={\"targetScenes\":[{\"title\":\"Hidden\"},{\"title\":\"Evening\"},{\"title\":\"Away\"},{\"title\":\"Home\"}]}", "127.0.0.1");
        gateway.state().network("jsonsetcheckbox=0", "127.0.0.1");
        signIn();
        waitFor(() -> "Evening".equals(firstTile()) && text("Hidden") == null, 10);
        // Only the visible part is reordered: Hidden keeps the head of the stored list and Home
        // lands directly before Away, giving Hidden, Evening, Home, Away.
        move("Home", "Away");
        waitFor(() -> gateway.state().userData().optJSONArray("targetScenes").toString().contains("\"Home\"},{\"title\":\"Away\""), 10);
        assertEquals("[{\"title\":\"Hidden\"},{\"title\":\"Evening\"},{\"title\":\"Home\"},{\"title\":\"Away\"}]",
                gateway.state().userData().optJSONArray("targetScenes").toString());
    }

    @Test
    public void theStoredOrderIsAppliedAtSignIn() throws Exception {
        gatewayScene("Away", 2, 0, "[]");
        // The order is written before signIn, so Away can only come first if sign-in applies the
        // stored list.
        gateway.state().network("jsonsetuserdata={\"targetScenes\":[{\"title\":\"Away\"},{\"title\":\"Evening\"}]}", "127.0.0.1");
        signIn();
        waitFor(() -> "Away".equals(firstTile()), 10);
    }

    /** Long-presses a scene, picks it, confirms, then picks the tile it goes before and confirms. */
    private void move(String scene, String before) {
        ((View) text(scene).getParent()).performLongClick();
        // idle lets the long press put the grid into move mode before the first tap arrives.
        idle();
        press(scene);
        // The source scene and the target are each picked and then confirmed with move_scene_ok,
        // in that order.
        click(R.id.move_scene_ok);
        press(before);
        click(R.id.move_scene_ok);
    }

    private String firstTile() {
        // Child 0 is the first laid-out tile, so this reads the top of the list only while the
        // grid sits at its start.
        GridView grid = find(R.id.scene_grid);
        return ((TextView) grid.getChildAt(0).findViewById(R.id.scene_name)).getText().toString();
    }
}

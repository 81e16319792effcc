/*
 * Exercises the main screen after sign-in: bottom tabs, a camera photo as the background, the lock
 * and life-light icons, the connect-time dialog after a particular login path, and a hidden rename
 * of PAN26 channels. Each test drives the activity under Robolectric. It uses the shadows to grant
 * permissions, answer activity results and inspect drawables, then checks the visible views or the
 * gateway's stored configuration.
 */
package app.macro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import alnenix.com.Main.MainProgram.MainActivity;
import com.bluguard.smarthome.R;
import testsupport.AppTest;

/** The main screen: tabs, a picked background, the lock and life-light icons, the speed-test dialog, the hidden PAN26 rename. */
public class MainScreenTest extends AppTest {

    @Test
    public void tabsShowTheirPages() {
        signIn();
        // The scene tab shows first, so Evening appears without any tap.
        waitFor(() -> text("Evening") != null, 5);
        click(R.id.bottom_device);
        waitFor(() -> text("Hall Light") != null, 5);
        assertNull(text("Evening"));
        click(R.id.bottom_macro);
        waitFor(() -> text("Night Alarm") != null, 5);
        click(R.id.bottom_scene);
        waitFor(() -> text("Evening") != null, 5);
        assertNull(text("Night Alarm"));
        click(R.id.bottom_setting);
        assertNotNull(text("Background"));
        assertNull(text("Evening"));
    }

    @Test
    public void photoTakenFromTheSettingsBecomesTheBackground() {
        signIn();
        click(R.id.bottom_setting);
        click(R.id.btn5);
        // The picture row's last child is the camera tile; the permission is granted first so the
        // tap goes on to start an activity for result.
        ViewGroup pictures = activity.findViewById(R.id.scrollchild_layout);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pictures.getChildAt(pictures.getChildCount() - 1).performClick();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A camera result carries its bitmap in the "data" extra; an 8×8 bitmap makes the new
        // background recognisable by its width.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, photo);
        idle();
        assertEquals(8, ((BitmapDrawable) find(R.id.background).getBackground()).getBitmap().getWidth());
    }

    @Test
    public void lockAndLifeLightIconsFollowTheGateway() throws Exception {
        // Set before sign-in, so the first status the app reads already has the lock on.
        gateway.state().network("setenablelock=1", "127.0.0.1");
        signIn();
        ImageView lock = find(R.id.lock);
        assertNotNull("lock icon hidden", lock);
        ImageView lifelight = find(R.id.lifelight);
        // The drawable is checked by its source resource, polling up to 5 s for the gateway
        // status.
        waitFor(() -> shadowOf(lifelight.getDrawable()).getCreatedFromResId() == R.drawable.lifelight_on, 5);
    }

    @Test
    public void speedTestModeShowsTheConnectTimes() {
        launch();
        // The name, account and password labels are tapped before logging in; afterwards a dialog
        // holding text5 is expected.
        click(R.id.text_name);
        click(R.id.text_account);
        click(R.id.text_password);
        login(address, USER, PASSWORD);
        follow(MainActivity.class);
        waitFor(() -> dialog() != null && dialog().findViewById(R.id.text5) != null, 20);
        String total = ((TextView) dialog().findViewById(R.id.text5)).getText().toString();
        // The total must read as seconds with decimals, for example "1.25s".
        assertTrue(total, total.matches("\\d+\\.\\d+s"));
    }

    @Test
    public void hiddenRenameNamesEveryPan26Channel() throws Exception {
        signIn();
        click(R.id.bottom_device);
        waitFor(() -> text("Hall Light") != null, 5);
        View deviceTab = find(R.id.bottom_device);
        // With the tap that opened the tab, this makes 100 taps on the device tab before the long
        // press.
        for (int i = 1; i < 100; i++) {
            deviceTab.performClick();
        }
        assertTrue(deviceTab.performLongClick());
        idle();
        ((AlertDialog) dialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> gateway.state().config().optJSONObject("targetNames").optString("E1A2B3C4.268.1").equals("pan26-1(1)"), 5);
        JSONObject names = gateway.state().config().getJSONObject("targetNames");
        assertEquals("pan26-1(1)", names.getString("E1A2B3C4.268.1"));
        assertEquals("pan26-1(2)", names.getString("E1A2B3C4.268.2"));
        // Channels are named pan26-1(n) by channel number; other devices keep their names.
        assertEquals("Hall Light", names.getString("E1A2B3C4.258.0"));
    }
}

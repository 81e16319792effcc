/*
 * Drives the gateway board, a screen reached from the login screen by a hidden gesture, which
 * lists saved gateways as tiles followed by one "+" tile. Tests seed the saved list with
 * saveGateways, in groups of uid, name, account and password, and read it back with savedUids, in
 * saved order. In between they work the board the way a user would: tapping tiles, picking entries
 * from a tile's pop-up menu, filling the gateway dialog, dragging with raw touch events, and
 * long-pressing the logo. Delete tests also check the requests the local gateway server received
 * and its remaining configuration.
 */
package alnenix.com.Main.Test.Drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import alnenix.com.Main.Defined.GatewayInfo;
import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.MainProgram.MainActivity;
import alnenix.com.Main.Util.AppPrefs;
import com.bluguard.smarthome.R;
import testsupport.AppTest;

/** The drag-test gateway board's jobs, each from LoginActivity through the hidden gesture. */
public class GatewayBoardJobsTest extends AppTest {

    /**
     * The application context, used to read the saved gateway list and to write the preferences
     * the app reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** The login screen's hidden gesture: ten taps, then a long press on the name label. */
    private void openBoard() {
        launch();
        // The gesture needs exactly this order: ten taps on the name label, then a long press,
        // then idling so the board opens.
        for (int i = 0; i < 10; i++) {
            click(R.id.text_name);
        }
        find(R.id.text_name).performLongClick();
        idle();
    }

    /** The tile showing this gateway name. */
    private View tile(String name) {
        TextView label = text(name);
        // On failure, the message lists every text on screen, to show what the board did display.
        assertNotNull("no tile '" + name + "' in " + texts(), label);
        View v = label;
        // Climbs from the label to the tile's root (item_layout), where the tile's click handler
        // and edit button live.
        while (v.getId() != R.id.item_layout) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void boardShowsTheSavedGatewaysAndATapSignsIn() throws Exception {
        saveGateways("GW-COTTAGE-01", "Cottage", "u1", "p1", address, "Home", USER, PASSWORD);
        openBoard();
        assertNotNull(text("Cottage"));
        assertNotNull(text("GW-COTTAGE-01"));
        assertNotNull(text("+"));
        // The tile was saved with the local server's address as its uid. A tap must sign in with
        // that uid and finish the login activity before MainActivity starts.
        assertTrue(tile("Home").performClick());
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(address, Global_Value.gatewayInfo.uid);
        follow(MainActivity.class);
        waitFor(() -> find(R.id.scene_viewpager) != null, 20);
    }

    /** Picks this entry of the tile's pop-up menu. */
    private void menu(String tileName, String item) {
        assertTrue(tile(tileName).findViewById(R.id.edit).performClick());
        idle();
        // The menu opens as a popup window whose content is a ListView of MenuItems. Titles are
        // CharSequences, hence contentEquals, and an unknown item fails the test.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.contentEquals(((MenuItem) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + item);
    }

    /** Fills the gateway dialog and presses OK. */
    private void fillGateway(String name, String uid, String account, String password) {
        // Fills all four fields in this order, then confirms with the dialog's OK button.
        setText(R.id.editText_name, name);
        setText(R.id.editText_uid, uid);
        setText(R.id.editText_id, account);
        setText(R.id.editText_password, password);
        click(string(R.string.string_button_ok));
    }

    @Test
    public void addingAGatewayRefusesEmptyFieldsAndDuplicateUids() throws Exception {
        saveGateways("GW-COTTAGE-01", "Cottage", "u1", "p1");
        openBoard();
        click("+");
        fillGateway("Office", "", "u2", "p2");
        // An empty uid is refused with a toast and nothing is saved.
        assertEquals(string(R.string.string_message_cant_empty), toast());
        // the form comes back with what was typed
        assertEquals("Office", ((TextView) find(R.id.editText_name)).getText().toString());
        // The uid already used by Cottage is refused, so the saved list keeps its single entry.
        fillGateway("Office", "GW-COTTAGE-01", "u2", "p2");
        assertEquals(string(R.string.string_message_duplicate_gateway_uid), toast());
        assertEquals(1, savedUids().size());

        // Valid input closes the dialog and appends the gateway after the existing one.
        fillGateway("Office", "GW-OFFICE-02", "u2", "p2");
        assertNull(dialog());
        assertEquals(List.of("GW-COTTAGE-01", "GW-OFFICE-02"), savedUids());
        // the board shows the new tile at once, with one "+" tile after it
        assertNotNull(text("GW-OFFICE-02"));
        // Exactly one "+" tile must remain, so the add must not leave a second one behind.
        assertEquals(1, texts().stream().filter("+"::equals).count());
    }

    @Test
    public void qrScanAndLanSearchFillTheUidOfTheGatewayForm() {
        // The scan intent is kept so its action can be matched below. The system property supplies
        // the LAN search's found device as "uid@ip".
        Intent scan = installScanner();
        System.setProperty("tutk.devices", "TUTKLAN0000000000001@127.0.0.1");
        openBoard();
        click("+");
        click(R.id.button1);
        ShadowActivity.IntentForResult sent;
        // Skips started activities until the one with the scan action. If none was started, sent
        // becomes null and the loop fails.
        do { // the start's permission request came first
            sent = shadowOf(activity).getNextStartedActivityForResult();
        } while (!scan.getAction().equals(sent.intent.getAction()));
        // Answers as the scanner would, with the scanned text and its format as extras. The uid
        // field must take the text.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "QRUID0000000000000001").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
        idle();
        assertEquals("QRUID0000000000000001", ((TextView) find(R.id.editText_uid)).getText().toString());

        click(R.id.button2);
        // The LAN search result appears in a list dialog; its first row is the one found device.
        waitFor(() -> text("TUTKLAN0000000000001") != null, 20);
        ListView list = ((AlertDialog) dialog()).getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        assertEquals("TUTKLAN0000000000001", ((TextView) find(R.id.editText_uid)).getText().toString());
    }

    @Test
    public void editingAGatewayKeepsItsPlaceAndRefusesAnotherGatewaysUid() throws Exception {
        saveGateways("GW-COTTAGE-01", "Cottage", "u1", "p1", "GW-OFFICE-02", "Office", "u2", "p2");
        openBoard();
        // The Edit dialog opens prefilled with the tile's own uid.
        menu("Office", "Edit");
        assertEquals("GW-OFFICE-02", ((TextView) find(R.id.editText_uid)).getText().toString());
        fillGateway("Office", "GW-COTTAGE-01", "u2", "p2");
        assertEquals(string(R.string.string_message_duplicate_gateway_uid), toast());
        // Keeping its own uid is allowed. The edited entry stays at index 1, its original place,
        // with the new name and account.
        fillGateway("Shop", "GW-OFFICE-02", "u3", "p3");
        assertNull(dialog());
        List<GatewayInfo> saved = GatewayInfo.getGatewayInfos(app);
        assertEquals(2, saved.size());
        assertEquals("Shop", saved.get(1).gatewayName);
        assertEquals("u3", saved.get(1).userName);
        assertNotNull(text("Shop"));
    }

    /** Sends one touch event to the board at this point of the screen. */
    private void touch(View board, int action, float x, float y) {
        // Converts the screen point to board coordinates by subtracting the board's screen
        // position. The event is recycled after dispatch and the looper idled so the board's
        // posted work runs.
        int[] at = new int[2];
        board.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x - at[0], y - at[1], 0);
        board.dispatchTouchEvent(e);
        e.recycle();
        idle();
    }

    /**
     * Screen coordinates of the view's centre. A view at (0, 100) sized 200×80 gives (100, 140).
     */
    private float[] centre(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return new float[]{at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f};
    }

    @Test
    public void draggingATileReordersTheBoardAndSavesTheOrder() throws Exception {
        saveGateways("GW-A", "Alpha", "u", "p", "GW-B", "Bravo", "u", "p", "GW-C", "Charlie", "u", "p");
        openBoard();
        View board = find(R.id.board_view);
        float[] from = centre(tile("Alpha"));
        float[] to = centre(tile("Charlie"));
        // press and hold the first tile, move onto the third, let go
        touch(board, MotionEvent.ACTION_DOWN, from[0], from[1]);
        // An intermediate move halfway down gives the board a move to follow before the pointer
        // reaches the target tile.
        touch(board, MotionEvent.ACTION_MOVE, to[0], (from[1] + to[1]) / 2);
        touch(board, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(board, MotionEvent.ACTION_UP, to[0], to[1]);
        // Alpha is dropped on Charlie's place, so Bravo and Charlie move up one and Alpha is saved
        // last. The tile must also be drawn lower on screen.
        assertEquals(List.of("GW-B", "GW-C", "GW-A"), savedUids());
        assertTrue(centre(tile("Alpha"))[1] > centre(tile("Charlie"))[1]);

        // dropped on the "+" tile, a gateway goes last
        from = centre(tile("Bravo"));
        to = centre(text("+"));
        touch(board, MotionEvent.ACTION_DOWN, from[0], from[1]);
        touch(board, MotionEvent.ACTION_MOVE, to[0], to[1]);
        touch(board, MotionEvent.ACTION_UP, to[0], to[1]);
        // The "+" tile sits after all gateways; dropping on it moves Bravo to the end.
        assertEquals(List.of("GW-C", "GW-A", "GW-B"), savedUids());
    }

    @Test
    public void deletingAGatewayDropsThisPhonesTokenThenTheTile() throws Exception {
        // Seeds the app's MainActivity preferences with this phone's token and the installed
        // version code, so the delete has a token to remove.
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putString("registration_id", "phone-token").putInt("", version).commit();
        // The gateway lists this phone's token among its registered devices; the seed's own list
        // also holds another token.
        gateway.state().network("jsonsetall={\"registeredDevices\":[{\"token\":\"phone-token\",\"username\":\"admin\"}]}", "127.0.0.1");
        saveGateways("GW-OFFICE-02", "Office", "u2", "p2", address, "Home", USER, PASSWORD);
        openBoard();
        // the first delete of the session, before any connection was made
        menu("Home", "Delete");
        waitFor(() -> savedUids().size() == 1, 10);
        assertEquals("GW-OFFICE-02", savedUids().get(0));
        // Deleting must first ask the gateway to remove this phone's token, exactly in this
        // request form.
        assertTrue(gateway.state().commands().contains(
                "network.cgi jsondel={\"registeredDevices\":[{\"token\":\"phone-token\"}]}"));
        String left = gateway.state().config().getJSONArray("registeredDevices").toString();
        // Only this phone's token goes: another token registered on the gateway must remain.
        assertTrue(left, !left.contains("phone-token") && left.contains("tablet-token-1"));
        assertNull(text("Home"));
        assertNotNull(text("Office"));
    }

    @Test
    public void aGatewayAddedOnAnEmptyBoardCanBeDeleted() throws Exception {
        // The board starts with no saved gateways. This gateway is added through the dialog, then
        // deleted.
        openBoard();
        click("+");
        fillGateway("Home", address, USER, PASSWORD);
        menu("Home", "Delete");
        waitFor(() -> savedUids().isEmpty(), 10);
        assertNull(text("Home"));
    }

    @Test
    public void anUnreachableGatewayIsDeletedOnlyWhenConfirmed() throws Exception {
        // With the server stopped, deleting cannot reach the gateway, so the app asks before
        // removing the tile. The waits use a long bound for the failed connection.
        gateway.stop();
        saveGateways(address, "Home", USER, PASSWORD);
        openBoard();
        menu("Home", "Delete");
        String ask = string(R.string.string_message_error_connect_gateway_delete);
        waitFor(() -> text(ask) != null, 30);
        // Cancel keeps the entry.
        click(string(R.string.string_button_cancel));
        assertEquals(1, savedUids().size());

        menu("Home", "Delete");
        waitFor(() -> text(ask) != null, 30);
        // OK removes it without the token step.
        click(string(R.string.string_button_ok));
        assertTrue(savedUids().isEmpty());
        assertNull(text("Home"));
    }

    @Test
    public void logoLongPressBacksUpAndRestoresTheGatewayList() throws Exception {
        // Backup and restore run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saveGateways("GW-COTTAGE-01", "Cottage", "u1", "p1");
        openBoard();
        find(R.id.logo).performLongClick();
        idle();
        // Restoring with no backup file leaves the saved list unchanged.
        click("Restore"); // no backup file yet: the saved list stays
        assertEquals(List.of("GW-COTTAGE-01"), savedUids());
        for (int i = 0; i < 2; i++) { // a second backup replaces the first
            find(R.id.logo).performLongClick();
            idle();
            click("Backup");
        }
        // the passwords in it stay in the app's own storage, out of the shared Documents folder
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "gatewaylist_backup.txt").exists());
        // The backup file holds exactly the saved list's JSON text, the same string AppPrefs
        // returns.
        File backup = new File(app.getFilesDir(), "gatewaylist_backup.txt");
        assertEquals(AppPrefs.getGatewayInfo(app), new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8));

        // The list is emptied, so the next restore can only bring the entry back from the backup
        // file.
        AppPrefs.setGatewayInfo(app, "[]");
        find(R.id.logo).performLongClick();
        idle();
        click("Restore");
        assertEquals(List.of("GW-COTTAGE-01"), savedUids());
    }

    @Test
    public void guideShowsTheManual() {
        openBoard();
        // The guide button must open the manual dialog, found by its title.
        click(R.id.guide);
        assertNotNull(text(string(R.string.dialog_helper_manual_title)));
    }
}

package testsupport;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.MainProgram.LoginActivity;
import alnenix.com.Main.MainProgram.MainActivity;
import app.network.HttpClient;
import com.bluguard.smarthome.R;
import gateway.GatewayServer;

/**
 * Base of the app's Robolectric tests: a fresh gateway stand-in per test (user admin/admin, seed.json)
 * with the fixed hosts pointed at it, the launcher activity, and waits that run the main looper on a
 * fake clock while the app's HTTP threads run for real.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    public static final String USER = "admin", PASSWORD = "admin";

    /** The stand-in, its "127.0.0.1:port" address, and the activity on top. */
    protected GatewayServer gateway;
    protected String address;
    protected Activity activity;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startGateway() throws Exception {
        // AppPrefs keeps the first test's preferences object; each test starts as a fresh install
        java.lang.reflect.Field cached = alnenix.com.Main.Util.AppPrefs.class.getDeclaredField("preferences");
        cached.setAccessible(true);
        cached.set(null, null);
        gateway = new GatewayServer();
        address = "127.0.0.1:" + gateway.start(0, USER, PASSWORD, null);
        for (String p : new String[]{"smarthome.cloud.host", "smarthome.weather.host", "smarthome.setup.host", "smarthome.internet.host"}) {
            System.setProperty(p, address);
        }
    }

    @After
    public void stopAll() {
        // what signing in or leaving the main screen resets, and the stand-ins' device lists
        Global_Value.Clear();
        Global_Value.loginFromWizard = false;
        for (String p : new String[]{"tutk.devices", "tutk.wifi", "zenvivio.devices"}) {
            System.clearProperty(p);
        }
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished or destroyed
            }
        }
        HttpClient.executor.shutdownNow();
        gateway.stop();
        try {
            // a request still under way would otherwise answer into the next test
            HttpClient.executor.awaitTermination(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts an activity through its whole set-up and makes it the current one. */
    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent);
        controllers.add(c);
        activity = c.setup().get();
        idle();
        return type.cast(activity);
    }

    /** The current activity's controller, to take it through leaving (stop) or closing (destroy) as Android does. */
    protected ActivityController<?> current() {
        return controllers.get(controllers.size() - 1);
    }

    protected LoginActivity launch() {
        return start(LoginActivity.class, null);
    }

    /** Starts the activity the current one asked for, which must be of this type. */
    protected <T extends Activity> T follow(Class<T> type) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", next);
        assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(type.getName()));
        ActivityController<?> previous = controllers.get(controllers.size() - 1);
        T started = start(type, next);
        if (previous.get().isFinishing()) {
            // as Android does: a finished activity goes, and its fragments stop taking broadcasts
            previous.pause().stop().destroy();
            controllers.remove(previous);
            idle();
        }
        return started;
    }

    /** Fills the login form and presses Login (the current activity is LoginActivity). */
    protected void login(String uid, String user, String password) {
        setText(R.id.edit_uid, uid);
        setText(R.id.edit_name, "Home");
        setText(R.id.edit_account, user);
        setText(R.id.edit_password, password);
        click(R.id.login);
    }

    /**
     * Launches, signs in to the stand-in and waits until the main screen is built and the start-up
     * is over (it opens on the scene tab; click R.id.bottom_device for the devices).
     */
    protected MainActivity signIn() {
        launch();
        login(address, USER, PASSWORD);
        MainActivity main = follow(MainActivity.class);
        waitFor(() -> find(R.id.scene_viewpager) != null, 20);
        waitForStartUp(0);
        return main;
    }

    /**
     * Waits until the start-up of the sign-in whose requests begin at this index of the stand-in's
     * commands is over: this phone's push token is registered and the app has handled every event.
     * A config change of the start-up (the registration's event 5003, the user data's 5004) that
     * came after the first event batch makes the app reload 2 s or 500 ms later and rebuild the
     * tabs, dropping a room filter or a selection; then the fake clock runs on past that reload.
     */
    protected void waitForStartUp(int from) {
        String token;
        try {
            token = com.google.android.gms.iid.InstanceID.getInstance(activity).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        waitFor(() -> registered(token) && firstBatchEnd(from) > 0 && Global_Value.currentSeq >= lastEvent() && !requestsUnderWay(), 20);
        if (lastEvent() > firstBatchEnd(from)) {
            long end = android.os.SystemClock.uptimeMillis() + 2500;
            waitFor(() -> android.os.SystemClock.uptimeMillis() >= end && !requestsUnderWay(), 5);
            idle();
        }
    }

    /** Whether the stand-in holds this push token among its registered devices. */
    private boolean registered(String token) {
        return String.valueOf(gateway.state().config().optJSONArray("registeredDevices")).contains('"' + token + '"');
    }

    /** The last event of the sign-in's first event batch: the poll after it asks from there; 0 before. */
    private int firstBatchEnd(int from) {
        String poll = "network.cgi jsongetevent=";
        List<String> sent = gateway.state().commands();
        for (String command : sent.subList(from, sent.size())) {
            int start = command.startsWith(poll) ? Integer.parseInt(command.substring(poll.length())) : 0;
            if (start > 0) {
                return start;
            }
        }
        return 0;
    }

    /** The sequence of the stand-in's last event, 0 when it has none. */
    protected int lastEvent() {
        List<org.json.JSONObject> events = gateway.state().events();
        return events.isEmpty() ? 0 : events.get(events.size() - 1).optInt("sequence");
    }

    /** The last sdk.cgi control with this "cmd" the stand-in got, waiting up to 5 s for one. */
    protected org.json.JSONObject control(String cmd) {
        waitFor(() -> gateway.state().lastControl(cmd) != null, 5);
        return gateway.state().lastControl(cmd);
    }

    /**
     * Runs the main looper in 100 ms steps of the fake clock, with a short real pause between them for
     * the HTTP threads, until the condition holds; fails after that many fake seconds.
     */
    protected void waitFor(BooleanSupplier condition, double seconds) {
        for (long t = 0; t <= seconds * 1000; t += 100) {
            run();
            if (condition.getAsBoolean()) {
                return;
            }
            pause(10);
            // the fake clock waits while a request is under way, so a busy machine can't time it out
            for (int i = 0; i < 500 && requestsUnderWay(); i++) {
                pause(10);
                run();
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        throw new AssertionError("still waiting after " + seconds + " s; screen shows " + texts());
    }

    /** Whether one of the app's HTTP requests is under way (its reply not yet handled). */
    private static boolean requestsUnderWay() {
        return ((java.util.concurrent.ThreadPoolExecutor) HttpClient.executor).getActiveCount() > 0;
    }

    /** How many sdk.cgi controls with this "cmd" the stand-in has had. */
    protected int controls(String cmd) {
        return (int) gateway.state().commands().stream().filter(c -> c.contains("\"cmd\":\"" + cmd + "\"")).count();
    }

    /** The getdevice requests the stand-in has had: a send's status report (event 5007 or 5100) brings one, whose reply reloads the screen. */
    protected int reloads() {
        return controls("getdevice");
    }

    /** Waits until the stand-in has had this many getdevice requests and the app has handled their replies. */
    protected void waitForReloads(int count) {
        waitFor(() -> reloads() >= count && !requestsUnderWay(), 5);
        idle();
    }

    /** Lets what is running now finish: 5 steps of 150 ms on the fake clock, about 200 ms of real time. */
    protected void idle() {
        for (int i = 0; i < 5; i++) {
            run();
            pause(40);
            ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        }
        run();
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Runs what the main looper holds now, and the scroll step a drawn frame would run (nothing
     * draws here, so a pager's smooth scroll would stop midway).
     */
    private void run() {
        ShadowLooper.idleMainLooper();
        for (View root : roots()) {
            computeScroll(root);
        }
        ShadowLooper.idleMainLooper();
    }

    private static void computeScroll(View v) {
        v.computeScroll();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                computeScroll(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** The roots a user sees: showing dialogs (newest first), then the current activity. */
    protected List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        roots.add(activity.getWindow().getDecorView());
        return roots;
    }

    /** A shown view with this id, or null. */
    @SuppressWarnings("unchecked")
    protected <V extends View> V find(int id) {
        for (View root : roots()) {
            View v = search(root, id, null);
            if (v != null) {
                return (V) v;
            }
        }
        return null;
    }

    /** A shown TextView (a button too) whose text equals this, or null. */
    protected TextView text(String text) {
        for (View root : roots()) {
            View v = search(root, 0, text);
            if (v != null) {
                return (TextView) v;
            }
        }
        return null;
    }

    /** Shown: visible, and at least half of it on the screen (not on another pager page). */
    private static boolean shown(View v) {
        Rect r = new Rect();
        return v.getVisibility() == View.VISIBLE && v.getGlobalVisibleRect(r)
                && r.width() * 2 >= v.getWidth() && r.height() * 2 >= v.getHeight();
    }

    private static View search(View v, int id, String text) {
        if (!shown(v)) {
            return null;
        }
        if (id != 0 ? v.getId() == id : v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = search(g.getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every non-empty text shown, for assertions and failure messages. */
    protected List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : roots()) {
            collect(root, out);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!shown(v)) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    protected String string(int res) {
        return activity.getString(res);
    }

    protected void click(int id) {
        View v = find(id);
        assertNotNull("no shown view " + activity.getResources().getResourceEntryName(id), v);
        assertTrue(v.performClick());
        idle();
    }

    protected void click(String text) {
        TextView v = text(text);
        assertNotNull("no shown text '" + text + "' in " + texts(), v);
        assertTrue(v.performClick());
        idle();
    }

    /** Taps a shown text: the click reaches the nearest view around it that listens (tiles, cells). */
    protected void press(String text) {
        TextView v = text(text);
        assertNotNull("no shown text '" + text + "' in " + texts(), v);
        press(v);
    }

    protected void press(View v) {
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** Installs a barcode scanner for the QR buttons' intent, and returns that intent. */
    protected Intent installScanner() {
        Intent scan = new Intent("com.google.zxing.client.android.SCAN").addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.google.zxing.client.android";
        scanner.activityInfo.name = "CaptureActivity";
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(scan, scanner);
        return scan;
    }

    protected void setText(int id, String value) {
        TextView v = find(id);
        assertNotNull("no shown view " + activity.getResources().getResourceEntryName(id), v);
        v.setText(value);
    }

    /** The newest dialog still showing, or null. */
    protected Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Draws the current screen (GraphicsMode NATIVE) to a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Saves this list of gateways as the login screen keeps it: [uid, name, user, password]... */
    protected void saveGateways(String... fields) throws Exception {
        org.json.JSONArray list = new org.json.JSONArray();
        for (int i = 0; i < fields.length; i += 4) {
            list.put(new org.json.JSONObject().put("uid", fields[i]).put("gatewayName", fields[i + 1])
                    .put("userName", fields[i + 2]).put("password", fields[i + 3]));
        }
        alnenix.com.Main.Util.AppPrefs.setGatewayInfo(org.robolectric.RuntimeEnvironment.getApplication(), list.toString());
    }

    protected List<String> savedUids() {
        List<String> uids = new ArrayList<>();
        for (alnenix.com.Main.Defined.GatewayInfo info
                : alnenix.com.Main.Defined.GatewayInfo.getGatewayInfos(org.robolectric.RuntimeEnvironment.getApplication())) {
            uids.add(info.uid);
        }
        return uids;
    }
}

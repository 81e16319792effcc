/*
 * Two Robolectric tests on AppTest's gateway and helpers: one follows the phone's instance-ID
 * token from launch through sign-in to the gateway's registered devices and the saved preferences,
 * the other feeds a push broadcast to the app and checks the queued job and the notification it
 * produces.
 */
package alnenix.com.Main.GCM;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import alnenix.com.Main.MainProgram.LoginActivity;
import alnenix.com.Main.MainProgram.MainActivity;
import com.bluguard.smarthome.R;
import com.google.android.gms.iid.InstanceID;
import testsupport.AppTest;

/** Push: this phone's token fetched at the start and registered with the gateway, a message shown as a notification. */
public class PushJobsTest extends AppTest {

    @Test
    public void theTokenFetchedAtTheStartIsRegisteredWithTheGateway() throws Exception {
        launch();
        String token = InstanceID.getInstance(activity).getToken("YOUR_GCM_SENDER_ID", "GCM", null);
        // The token is fetched at launch, before any sign-in; waiting here makes sure
        // GcmNotificationService holds it before login.
        waitFor(() -> token.equals(GcmNotificationService.registrationId), 5);
        login(address, USER, PASSWORD);
        follow(MainActivity.class);
        // Index 0 holds another device's token, so a length of 2 means this phone's entry was
        // added after it.
        waitFor(() -> gateway.state().config().optJSONArray("registeredDevices").length() == 2, 20);
        JSONArray devices = gateway.state().config().getJSONArray("registeredDevices");
        assertEquals("tablet-token-1", devices.getJSONObject(0).getString("token"));
        JSONObject mine = devices.getJSONObject(1);
        assertEquals(token, mine.getString("token"));
        assertEquals("Home", mine.getString("gateway_name"));
        assertEquals("android", mine.getString("platform"));
        assertEquals(token, activity.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).getString("registration_id", ""));
    }

    @Test
    public void aPushMessageBecomesANotificationThatOpensTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        // A broadcast shaped like a GCM delivery: the receive action, the app's package as
        // category and the text in the "message" extra.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message", "Front Door opened");
        app.sendBroadcast(push);
        // Running the main looper delivers the broadcast, after which job 1000 must be pending for
        // GcmNotificationService.
        ShadowLooper.idleMainLooper();
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(GcmNotificationService.class.getName(), jobs.getPendingJob(1000).getService().getClassName());
        // the job runs the queued message
        Robolectric.buildService(GcmNotificationService.class).create().get().onHandleWork(push);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Front Door opened", shown.extras.getString(Notification.EXTRA_TEXT));
        // the alarm sound plays through the channel, which decides the sound on Android 8 and later
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.alarm2,
                String.valueOf(manager.getNotificationChannel(shown.getChannelId()).getSound()));
        // Tapping the notification opens the sign-in screen, not the main one.
        assertEquals(LoginActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}

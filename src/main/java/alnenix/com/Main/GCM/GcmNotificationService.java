/*
 * Fetches a GCM token off the main thread and turns queued push intents into local notifications.
 * registerGcm runs on a shared cached thread pool and stores the token in the static
 * registrationId; a failure is only logged, so the field keeps its previous value. enqueueMessage
 * hands an intent to JobIntentService, whose worker calls onHandleWork. That method reads the
 * "message" extra, posts a notification with the bundled alarm2 sound, then releases any
 * wakeful-receiver wake lock.
 */
package alnenix.com.Main.GCM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bluguard.smarthome.R;
import com.google.android.gms.iid.InstanceID;

import alnenix.com.Main.Defined.Global_Value;
import alnenix.com.Main.MainProgram.LoginActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GcmNotificationService extends JobIntentService {
    public static String registrationId;
    NotificationManager notificationManager;

    public Uri soundUri;


    /**
     * One static pool serves every registerGcm call; a cached pool creates threads on demand and
     * reuses idle ones.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();



    public static void registerGcm(final Context context) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    InstanceID instanceID = InstanceID.getInstance(context);
                    registrationId = instanceID.getToken("YOUR_GCM_SENDER_ID", "GCM", null);
                } catch (Exception e) {
                    Log.e("Register GCM", "Exception :" + e.getMessage());
                }
            }
        });
    }

    static void enqueueMessage(Context context, Intent intent) {
        // JobIntentService requires the same job id, here 1000, for every enqueue to this service
        // class.
        JobIntentService.enqueueWork(context, GcmNotificationService.class, 1000, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The notification text is the "message" extra; there is no title, only content text.
        String title = intent.getExtras().getString("message");
        showNotification(title);
        // Releases the wake lock taken by a WakefulBroadcastReceiver that started this work; it
        // returns false if no such lock is held.
        android.support.v4.content.WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(String title) {
        Intent intent = new Intent(this, LoginActivity.class);
        PendingIntent pendingIntent = null;
        // A tap target is set only before the app is initialized, opening LoginActivity with
        // FLAG_UPDATE_CURRENT (0x08000000). Otherwise the content intent stays null and a tap just
        // dismisses the notification.
        if(Global_Value.IsInitialized == false) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, 0x08000000);
        }

        soundUri = Uri.parse( ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName()+
                "/" + R.raw.alarm2);
        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = null;
        // Android O and later play sound per channel, so the sound is attached to the channel.
        // Once a channel exists, later calls do not change its sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            NotificationChannel mChannel = new NotificationChannel("my_channel_01", "my_channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setSound(soundUri, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            notificationManager.createNotificationChannel(mChannel);
            Notification.Builder mNotifyBuider = new Notification.Builder(this)
                    .setChannelId("my_channel_01")
                    .setContentText(title)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pendingIntent)
                    .setOngoing(false)
                    .setSmallIcon(R.drawable.ic_launcher);

            notification = mNotifyBuider.build();
        }
        else
        {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentText((CharSequence) title);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setSound(soundUri);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();

        }

        // The id is the current time truncated to int, so each message gets its own entry instead
        // of replacing the previous one.
        notificationManager.notify((int) System.currentTimeMillis(), notification);
    }
}

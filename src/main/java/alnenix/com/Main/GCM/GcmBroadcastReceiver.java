/*
 * Forwards every intent it receives unchanged, with the receiving context, to
 * GcmNotificationService.enqueueMessage; nothing is inspected or filtered here.
 */
package alnenix.com.Main.GCM;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push messages and hands each one to GcmNotificationService, which completes it.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GcmNotificationService.enqueueMessage(context, intent);
    }
}

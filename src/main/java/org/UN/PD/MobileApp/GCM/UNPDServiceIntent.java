/*
 * Handles push intents passed on by UNPDNotificationReceiver on a worker thread: when the intent
 * has extras it shows a notification with the home header string as title and the "message" extra
 * as text, then releases the receiver's wake lock. Each notification uses the current time as its
 * id and as its pending-intent request code, so new messages appear as separate notifications
 * instead of replacing earlier ones. Tapping one opens Activity_Home and dismisses it.
 */
package org.UN.PD.MobileApp.GCM;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import org.UN.PD.MobileApp.R;
import org.UN.PD.MobileApp.screen.Activity_Home;

public class UNPDServiceIntent extends IntentService {
    /**
     * Overwritten with a time-based value before each notify.
     */
    private static int NOTIFICATION_ID = 524254681;



    public UNPDServiceIntent() {
        // Name given to the IntentService worker thread.
        super("GcmIntentService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();


        Log.d("UNPD Logs", "Notification: Recieved" + extras);

        // Missing or empty extras skip the notification but still reach completeWakefulIntent.
        if (extras != null && !extras.isEmpty()) {
                Log.d("UNPD Logs", "Notification: Recieved sendNotification" + extras.getString("message"));
                sendNotification(getResources().getString(R.string.home_header_title), getResources().getString(R.string.home_header_title),extras.getString("message"));
        }else{
            Log.e("UNPD Logs", "Message is empty");
        }
        UNPDNotificationReceiver.completeWakefulIntent(intent);

    }

    private void sendNotification(String title, String ticker, String message) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intt = new Intent(this, Activity_Home.class);
        long when = System.currentTimeMillis();
        // The int cast keeps the low 32 bits of the millisecond clock, so the id may be negative;
        // it only has to differ between messages.
        NOTIFICATION_ID = (int) System.currentTimeMillis();
        // A distinct request code keeps each PendingIntent separate instead of matching an earlier
        // one.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this,(int) System.currentTimeMillis(), intt,PendingIntent.FLAG_IMMUTABLE);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notification_large);
        Log.d("UNPD Logs", "Notification: Recieved sendNotification" + message);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getNotificationIcon()).setLargeIcon(bitmap).setContentTitle(title)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setContentText(message).setWhen(when).setDefaults(
                        Notification.DEFAULT_LIGHTS
                                | Notification.DEFAULT_SOUND
                                | Notification.DEFAULT_VIBRATE).setPriority(NotificationCompat.PRIORITY_MAX)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        mBuilder.setAutoCancel(true);

        mBuilder.setContentIntent(pendingNotificationIntent);
        Notification n = mBuilder.build();
        mNotificationManager.notify(NOTIFICATION_ID, n);
    }
    private int getNotificationIcon() {
        // API 21 and above get a different status-bar icon from older versions.
        if (Build.VERSION.SDK_INT >= 21) {
            return R.drawable.notification_status_lollipop;
        }else{
            return R.drawable.notification_status_kitkat;
        }

    }
}

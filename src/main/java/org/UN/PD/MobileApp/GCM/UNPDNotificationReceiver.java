/*
 * Receives push broadcasts and redirects each intent to UNPDServiceIntent, starting that service
 * while holding a wake lock; the service releases the lock by calling completeWakefulIntent when
 * it finishes.
 */
package org.UN.PD.MobileApp.GCM;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class UNPDNotificationReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent){
        Log.i("UNPD Logs", "PushReceiver onReceive called");
        ComponentName comp = new ComponentName(context.getPackageName(), UNPDServiceIntent.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}

/*
 * Schedules a repeating, inexact alarm that broadcasts the ALARM action. It fires first 5 seconds
 * after this broadcast, then about every fifteen minutes.
 */
package com.sollenex.android.base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.rensara.framework.log.debug.Logger;

public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.instance.info("setup Alarm.");
        Intent i = new Intent("com.sollenex.android.action.ALARM");
        // Request code 0 and flags 0 give back the same PendingIntent for an equal intent, so a
        // repeated call replaces the earlier alarm rather than adding a second one.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, 0);
        long firstTime = SystemClock.elapsedRealtime() + 5000;
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the device,
        // so the alarm also fires while the screen is off.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pending);
    }
}

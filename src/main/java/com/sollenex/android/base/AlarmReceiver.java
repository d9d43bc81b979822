/*
 * Asks the message service to start when an alarm broadcast arrives, but only on API levels below
 * 26. It reads the service's static running flag to skip the start when the service is already up,
 * and it logs any failure to start instead of letting it escape onReceive.
 */
package com.sollenex.android.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.message.client.MessageService;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Level 26 and above falls through with no action, so the receiver is inert there.
        if (Build.VERSION.SDK_INT < 26) {
            if (!MessageService.isRunning) {
                Logger.instance.info("start message service.");
                try {
                    Intent service = new Intent(context, MessageService.class);
                    context.startService(service);
                } catch (Exception e) {
                    Logger.instance.error(e);
                }
            } else {
                Logger.instance.info("message service is running.");
            }
        }
    }
}

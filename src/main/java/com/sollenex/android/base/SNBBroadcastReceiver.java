/*
 * Dispatches app broadcasts by their action string. A scheduled tick logs the message service's
 * state and, below API 26, asks the app engine to check that service. The toast action shows the
 * intent's "content" text. The event-track action builds a TrackEvent from page and id extras plus
 * an optional map of string properties, then hands it to EventTracker. Connectivity changes and
 * unknown actions do nothing.
 */
package com.sollenex.android.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.message.client.MessageService;

import java.util.Date;
import java.util.Map;

public class SNBBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Intents whose action is null or empty are dropped here, before the equals calls below
        // would run on null.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // nothing to do on connectivity change
        } else if (action.equals("com.sollenex.android.intent.action.SCHEDULED_TICK")) {
            // %s prints the running flag, and %2$tH:%2$tM:%2$tS reuses the second argument, the
            // current Date, for hour, minute and second, giving for example "true at: 09:05:33".
            Logger.instance.debug(String.format("message service running: %s at: %2$tH:%2$tM:%2$tS",
                    MessageService.isRunning,
                    new Date()));

            if (Build.VERSION.SDK_INT < 26) {
                AppEngine.getInstance().checkMessageService();
            }
        } else if (TextUtils.equals("action.snb.receiver.showtoast", action)) {
            ToastUtils.show(intent.getStringExtra("content"));
        } else if (TextUtils.equals("action.snb.receiver.snb_event_track", action)) {
            int id = intent.getIntExtra("id", 0);
            int page = intent.getIntExtra("page", 0);

            // Both extras default to 0 when absent, so an intent that lacks either one, or carries
            // 0, tracks nothing.
            if (page == 0 || id == 0) {
                return;
            }

            TrackEvent event = new TrackEvent(page, id);
            if (intent.hasExtra("property")) {
                Object property = null;
                // A RuntimeException while reading the serializable extra is logged and leaves
                // property null, so the event is still tracked, only without properties.
                try {
                    property = intent.getSerializableExtra("property");
                } catch (RuntimeException e) {
                    Logger.instance.error(e);
                }
                if (property instanceof Map) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) property).entrySet()) {
                        Object key = entry.getKey();
                        Object value = entry.getValue();
                        // Only entries with a String key and a String or null value are copied; a
                        // map {"a":"1","b":2} yields just the property "a".
                        if (key instanceof String && (value == null || value instanceof String)) {
                            event.putProperty((String) key, (String) value);
                        }
                    }
                }
            }

            EventTracker.track(event);
        }
    }

}

package com.sollenex.android.base;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;

/**
 * Follows the user's tracked events: each goes to the debug log, and to the screen when testers
 * turned the on-screen log on.
 */
class UserEventListener implements EventTracker.Listener {

    @Override
    public void onEventTracked(TrackEvent event) {
        String text = describe(event);
        Logger.debug(text);
        if (EventTracker.isShowLogOnScreen()) {
            ToastUtils.show(text);
        }
    }

    /**
     * For example "event 1000_14 {url=...}".
     */
    static String describe(TrackEvent event) {
        return "event " + event.getKey() + " " + event.getProperties();
    }
}

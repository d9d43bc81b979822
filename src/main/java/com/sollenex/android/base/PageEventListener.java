package com.sollenex.android.base;

import android.app.Activity;

import com.rensara.framework.log.debug.Logger;
import com.rensara.framework.state.StateManager;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;

/**
 * Logs an event that could not be recorded, with the page that sent it.
 */
class PageEventListener implements EventTracker.ErrorListener {

    @Override
    public void onTrackError(TrackEvent event, Throwable error) {
        Activity top = StateManager.getTopActivity();
        Logger.error("Page " + (top == null ? null : top.getClass().getName())
                + " cannot track event " + event.getKey(), error);
    }
}

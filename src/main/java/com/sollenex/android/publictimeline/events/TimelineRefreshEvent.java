package com.sollenex.android.publictimeline.events;

/**
 * Sticky EventBus event: a status was read, so the recommend tab may insert its status card.
 */
public class TimelineRefreshEvent {
    private final long statusId;

    public TimelineRefreshEvent(long statusId) {
        this.statusId = statusId;
    }

    public long getStatusId() {
        return statusId;
    }
}

package com.sollenex.android.community.model;

import java.util.ArrayList;

/**
 * A page of statuses with the cursors of the next pages: statuses newer than nextSinceId or older
 * than nextMaxId, and whether older ones exist.
 */
public class HomeTimelineStatusGroup extends ArrayList<Status> {

    private long nextSinceId;
    private long nextMaxId;
    private boolean hasMore;

    public long getNextSinceId() {
        return nextSinceId;
    }

    public void setNextSinceId(long nextSinceId) {
        this.nextSinceId = nextSinceId;
    }

    public long getNextMaxId() {
        return nextMaxId;
    }

    public void setNextMaxId(long nextMaxId) {
        this.nextMaxId = nextMaxId;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}

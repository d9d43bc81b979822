package com.sollenex.android.user.repository;

import android.support.v4.util.LruCache;

import com.sollenex.android.community.model.Status;

/**
 * The statuses opened lately, kept in memory by status id so that a detail screen opened again
 * shows its status at once while it is loaded anew. A deleted status is removed.
 */
public class StatusCache {

    private static final int MAX_SIZE = 50;

    private static StatusCache instance;

    private final LruCache<Long, Status> statuses = new LruCache<>(MAX_SIZE);

    private StatusCache() {
    }

    public static synchronized StatusCache getInstance() {
        if (instance == null) {
            instance = new StatusCache();
        }
        return instance;
    }

    public void put(Status status) {
        if (status != null && status.getStatusId() > 0) {
            statuses.put(status.getStatusId(), status);
        }
    }

    /** The kept status, or null. */
    public Status get(long statusId) {
        return statuses.get(statusId);
    }

    public void remove(long statusId) {
        statuses.remove(statusId);
    }
}

package com.sollenex.shared.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Updates that wait for the app's data sync: each runs once, on the next sync.
 */
public class PendingUpdateManager {

    private static final PendingUpdateManager INSTANCE = new PendingUpdateManager();

    private final List<Runnable> pending = new ArrayList<>();

    private PendingUpdateManager() {
    }

    public static PendingUpdateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the waiting updates in the order they came and forgets them.
     */
    public void runPendingUpdates() {
        List<Runnable> due;
        synchronized (pending) {
            due = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable update : due) {
            update.run();
        }
    }
}

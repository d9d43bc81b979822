package com.sollenex.android.events;

/**
 * How the event tracker sends what it records: the send policy (0 sends in batches), how many
 * events make a batch, and whether each event is also printed for debugging.
 */
public class EventTrackerConfig {

    public static final int POLICY_BATCH = 0;
    public static final int POLICY_REALTIME = 1;

    private final int sendPolicy;
    private final int batchSize;
    private final boolean debug;

    public EventTrackerConfig(int sendPolicy, int batchSize, boolean debug) {
        this.sendPolicy = sendPolicy;
        this.batchSize = Math.max(1, batchSize);
        this.debug = debug;
    }

    public int getSendPolicy() {
        return sendPolicy;
    }

    /**
     * At least 1; a realtime policy sends each event alone.
     */
    public int getBatchSize() {
        return sendPolicy == POLICY_REALTIME ? 1 : batchSize;
    }

    public boolean isDebug() {
        return debug;
    }
}

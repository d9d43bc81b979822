package com.sollenex.android.foundation.http;

/**
 * How one request is run: its place in the client's queue, how often it is retried after a
 * network failure and how long it may take.
 */
public class SNBFRequestPolicy {

    public enum Priority {
        LOW, NORMAL, HIGH, IMMEDIATE
    }

    private Priority priority = Priority.NORMAL;
    private int retryCount = 0;
    private long timeoutMillis = 0;
    private boolean cacheEnabled = false;

    public Priority getPriority() {
        return priority;
    }

    public SNBFRequestPolicy setPriority(Priority priority) {
        this.priority = priority == null ? Priority.NORMAL : priority;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Retries after a network failure or timeout; errors the server answered are not retried.
     */
    public SNBFRequestPolicy setRetryCount(int retryCount) {
        this.retryCount = Math.max(0, retryCount);
        return this;
    }

    /**
     * @return the time limit of the whole call in milliseconds, 0 for the client's default
     */
    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    public SNBFRequestPolicy setTimeoutMillis(long timeoutMillis) {
        this.timeoutMillis = Math.max(0, timeoutMillis);
        return this;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * A cached GET is answered with the last good answer of the same address when the network
     * fails.
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public void setCacheable(boolean cacheable) {
        setCacheEnabled(cacheable);
    }
}

package com.sollenex.android.foundation.http;

/**
 * One request in flight. Cancelling it stops the call, and its callback is then never called.
 */
public class HttpRequest<T> {

    private final String method;
    private final String url;
    private volatile boolean canceled;
    private volatile boolean finished;
    private Runnable canceller;

    public HttpRequest(String method, String url) {
        this.method = method;
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void cancel() {
        Runnable toRun;
        synchronized (this) {
            if (canceled || finished) {
                return;
            }
            canceled = true;
            toRun = canceller;
        }
        if (toRun != null) {
            toRun.run();
        }
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * True once the callback has been told the outcome.
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * Set by the client: stops the underlying call.
     */
    public synchronized void setCanceller(Runnable canceller) {
        this.canceller = canceller;
    }

    /**
     * Marks the outcome delivered; false when the request was cancelled first.
     */
    public synchronized boolean finish() {
        if (canceled) {
            return false;
        }
        finished = true;
        return true;
    }
}

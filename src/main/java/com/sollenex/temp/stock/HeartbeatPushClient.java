/*
 * Runs a repeating heartbeat on an Android Handler. On the first tick it calls onStart, and on
 * each tick it sends a push subscribe request whenever the subclass says polling is needed. A
 * reply carrying ping_interval resets StockQuoteHeartbeat and clears further ticks. A timeout, an
 * error, a missing connection or a reply without that key falls back to the subclass's
 * refreshData. Subclasses supply the requests and the fallback; the connection and subscription
 * are set before start.
 */
package com.sollenex.temp.stock;

import android.os.Handler;

import com.rensara.framework.log.debug.Logger;
import com.snowballfinance.messageplatform.io.Request;
import com.snowballfinance.messageplatform.io.Response;

import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.functions.Action1;

public abstract class HeartbeatPushClient {
    /**
     * Repeat delay for the heartbeat loop; zero or less means the task runs once per start.
     */
    private long intervalMs = 0;
    /**
     * Counts ticks since the last restart or reset; zero makes the next tick call onStart.
     */
    private int pingCount = 0;
    private Handler handler;
    private CommandChannel connection;
    private SubscriptionTarget subscription;

    public HeartbeatPushClient(long intervalMs) {
        // Handler() binds to the current thread's Looper, so construction must happen on a thread
        // that has one, and every tick runs on that thread.
        this.handler = new Handler();
        this.intervalMs = intervalMs;
    }

    /**
     * The argument only sets the delay before the first tick; repeats use the interval given to
     * the constructor. Pending ticks are cleared first, so two loops never run on this handler.
     */
    public void start(long intervalMs) {
        removeCallbacks();
        handler.postDelayed(heartbeatTask, intervalMs);
    }

    public void stop() {
        removeCallbacks();
        // Unlike cancel, stop also sends the unsubscribe request when a connection is set.
        cancelRequest();
    }

    private void removeCallbacks() {
        // Passing null removes every pending callback and message on this handler, not just the
        // heartbeat task.
        handler.removeCallbacksAndMessages(null);
    }

    public void setSubscription(SubscriptionTarget subscription) {
        this.subscription = subscription;
    }

    public SubscriptionTarget getSubscription() {
        return subscription;
    }

    public void setConnection(CommandChannel connection) {
        this.connection = connection;
    }

    public void cancel() {
        removeCallbacks();
    }

    protected void cancelRequest() {
        if (getConnection() == null) {
            return;
        }
        Request cancelRequest = buildCancelRequest();
        if (cancelRequest != null) {
            Logger.verbose(cancelRequest.getEndpoint() + " cancel send");
            getConnection().sendRequest(cancelRequest);
        }
    }

    /**
     * Resets the tick count so onStart runs again, and clears pending ticks. It schedules nothing,
     * so start must follow.
     */
    public void restart() {
        pingCount = 0;
        removeCallbacks();
    }

    public void resetPingCount() {
        pingCount = 0;
    }

    protected abstract boolean isPollingNeeded();

    protected abstract void refreshData();

    protected abstract Request buildSubscribeRequest();

    protected abstract Request buildCancelRequest();

    protected abstract void onStart();

    CommandChannel getConnection() {
        return connection;
    }

    // Only ping_interval is read from the server response
    void handleResponse(Response response) {
        try {
            String string = new String(response.getBody(), Charset.forName("UTF-8"));
            Logger.verbose("response:" + string);

            // A body without ping_interval is pushed into the catch by throwing, so it gets the
            // same refreshData fallback as invalid JSON.
            if (string.contains("ping_interval")) {
                JSONObject jsonObject = new JSONObject(string);
                int interval = jsonObject.getInt("ping_interval");
                StockQuoteHeartbeat.INSTANCE.reset(interval);
            } else {
                throw new Exception("no ping_interval");
            }
        } catch (Exception e) {
            Logger.error(e);

            refreshData();
        }
    }

    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            try {
                // onStart runs on the first tick after construction, restart or resetPingCount.
                if (pingCount == 0) {
                    onStart();
                }
                if (isPollingNeeded()) {
                    sendRequest();
                }
                pingCount += 1;
                // If anything above throws, this reschedule is skipped and the loop stays stopped
                // until start is called again.
                if (intervalMs > 0) {
                    handler.postDelayed(this, intervalMs); // <<-- heartbeat here
                }
            } catch (Exception e) {
                Logger.error("push", e);
            }
        }
    };

    private void sendRequest() {
        if (getConnection() != null) {
            Request subRequest = buildSubscribeRequest();
            if (subRequest == null) {
                return;
            }
            // The 2-second timeout turns a silent server into an error, which is routed to
            // refreshData.
            getConnection()
                .sendRequest(subRequest)
                .timeout(2, TimeUnit.SECONDS) // Fail if receive no response
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onResponse((Response) o);
                    }

                    public void onResponse(Response response) {
                        handleResponse(response);
                        // A successful subscribe reply clears the pending next tick, ending the
                        // loop; pingCount is left unchanged.
                        cancel();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onError((Throwable) o);
                    }

                    public void onError(Throwable e) {
                        Logger.verbose(e.toString());
                        refreshData();
                    }
                });
        } else {
            refreshData();
        }
    }
}

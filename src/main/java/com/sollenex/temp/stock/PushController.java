/*
 * Wraps a HeartbeatPushClient with start and stop calls that also register this object on the
 * EventBus. While running, a HeartbeatTimeoutEvent resets the ping count and restarts polling on
 * the main thread.
 */
package com.sollenex.temp.stock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushController {
    private HeartbeatPushClient pusher;
    private boolean running = false;
    private long interval = 0;

    public PushController(HeartbeatPushClient pusher) {
        this.pusher = pusher;
    }

    /**
     * restart clears pending ticks and the tick count, then start schedules the first tick after
     * the stored interval.
     */
    private void restartPolling() {
        pusher.restart();
        pusher.start(interval);
    }

    public void bindConnection(CommandChannel connection) {
        pusher.setConnection(connection);
        // The same channel is also handed to StockQuoteHeartbeat.
        StockQuoteHeartbeat.INSTANCE.bindService(connection);
    }

    public void bindSubscription(SubscriptionTarget subscription) {
        pusher.setSubscription(subscription);
    }

    public SubscriptionTarget getSubscription() {
        return pusher.getSubscription();
    }

    public void start() {
        // A zero delay makes the first tick run as soon as the handler reaches it.
        startWithInterval(0);
    }

    public void startWithInterval(long interval) {
        this.interval = interval;
        running = true;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        restartPolling();
    }

    public void stop() {
        running = false;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        pusher.stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeartBeatTimeout(HeartbeatTimeoutEvent event) {
        // The running flag ignores a timeout delivered after stop.
        if (running) {
            pusher.resetPingCount();
            restartPolling();
        }
    }
}

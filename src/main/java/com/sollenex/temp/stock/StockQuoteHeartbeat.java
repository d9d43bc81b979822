/*
 * Watchdog for the quote push link. reset sets the timeout and starts a timer on the main looper;
 * each receiveHeartbeat restarts it and, when a channel is bound and the app service reports
 * active, replies with a pong carrying the heartbeat's timestamp. If no heartbeat arrives before
 * the timer fires, it logs and posts a HeartbeatTimeoutEvent on the default EventBus. Call reset
 * first: until then the timeout is 0 and the timer fires at once.
 */
package com.sollenex.temp.stock;

import android.os.Handler;
import android.os.Looper;

import com.snowballfinance.messageplatform.io.Command;
import com.rensara.framework.log.debug.Logger;
import com.rensara.framework.router.Router;
import com.sollenex.app.AppService;

import java.lang.ref.WeakReference;

public enum StockQuoteHeartbeat {
    INSTANCE;

    private static final String TAG = "StockQuoteHeartbeat";
    private int timeout;
    /**
     * Bound to the main looper, so the timeout runs on the main thread whatever thread restarts
     * the timer.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly, so the singleton does not keep the channel alive; once it is collected, pongs
     * stop.
     */
    private WeakReference<CommandChannel> messageService;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Logger.INSTANCE.e("HeartBeatTimeout");
            org.greenrobot.eventbus.EventBus.getDefault().post(new HeartbeatTimeoutEvent());
        }
    };

    public void bindService(CommandChannel service) {
        messageService = new WeakReference<>(service);
    }

    private CommandChannel getService() {
        if (messageService != null && messageService.get() != null) {
            return messageService.get();
        }
        return null;
    }

    public void receiveHeartbeat(long timestamp) {
        Logger.INSTANCE.d("receiveHeartbeat");
        // Restarted before any check, so receiving a heartbeat alone keeps the timeout away even
        // when no pong can be sent.
        restartTimer();
        CommandChannel service = getService();
        AppService appService = (AppService) Router.INSTANCE.getService("App");

        if (null == appService) {
            return;
        }

        if (service == null || !appService.isActive()) {
            return;
        }
        Logger.INSTANCE.d("send pong");
        Command.QuotePong msg = new Command.QuotePong();
        // Echoes the received timestamp rather than the local time.
        msg.setTimestamp(timestamp);
        service.sendCommand(msg);
    }

    /**
     * For a 5000 ms gap the timeout is 11000 ms; msTimeGap above 1073741323 makes the int sum
     * overflow.
     */
    public void reset(int msTimeGap) {
        // Two heartbeat intervals plus one second before the timeout fires.
        timeout = msTimeGap * 2 + 1000;
        restartTimer();
    }

    private void restartTimer() {
        // Clears everything queued on this handler, so at most one timeout is pending at a time.
        handler.removeCallbacksAndMessages(null);
        try {
            handler.postDelayed(runnable, timeout);
        } catch (Exception e) {
            Logger.INSTANCE.logException("push Heartbeat", e);
        }
    }
}

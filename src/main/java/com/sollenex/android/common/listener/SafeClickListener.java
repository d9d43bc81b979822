package com.sollenex.android.common.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming sooner than the interval (500 ms unless set) after
 * the last one it let through, so a double tap doesn't open a screen twice. A shared listener
 * measures the interval against the last click that any shared listener let through.
 * Subclasses handle the click in onSafeClick, or in onViewClick.
 */
public abstract class SafeClickListener implements View.OnClickListener {

    private static long lastSharedClick;

    private long interval;
    private final boolean shared;
    private long lastClick;

    public SafeClickListener() {
        this(500, false);
    }

    public SafeClickListener(long interval, boolean shared) {
        this.interval = interval;
        this.shared = shared;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        long last = shared ? lastSharedClick : lastClick;
        if (last != 0 && now - last < interval) {
            return;
        }
        if (shared) {
            lastSharedClick = now;
        } else {
            lastClick = now;
        }
        onSafeClick(v);
    }

    protected void onSafeClick(View v) {
        onViewClick(v);
    }

    protected void onViewClick(View v) {
    }
}

package com.sollenex.android.base.util;

import android.os.SystemClock;

/**
 * Drops repeated taps: a tap within the given time of the last one that passed is a fast click.
 */
public final class ClickUtils {

    private static long lastClickTime;

    private ClickUtils() {
    }

    public static synchronized boolean isFastClick(long intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < intervalMillis) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}

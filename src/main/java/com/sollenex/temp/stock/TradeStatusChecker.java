/*
 * Readiness and per-type support checks that gate PankouSubscription's realtime and broker
 * fetches.
 */
package com.sollenex.temp.stock;

public interface TradeStatusChecker {
    boolean isReady();

    boolean supportsType(int type);
}

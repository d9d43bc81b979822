package com.sollenex.android.trade.model;

/**
 * The positions an account cleared in one month, as the trade records' cleared tab groups them.
 */
public class ClearedPositionMonthGroup {
}

package com.sollenex.android.trade.model;

/**
 * A stock (or ETF) holding of an account in the trade records.
 */
public class TradePosition {
}

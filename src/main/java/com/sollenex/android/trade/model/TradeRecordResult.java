package com.sollenex.android.trade.model;

/**
 * One page of an account's trade records (orders or deals) as the server answers it.
 */
public class TradeRecordResult {
}

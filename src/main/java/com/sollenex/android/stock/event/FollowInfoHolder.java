/*
 * Pairs a follow-info object with a stock symbol in two public, mutable fields set by the
 * constructor.
 */
package com.sollenex.android.stock.event;

import com.sollenex.android.stock.model.StockFollowInfo;

/**
 * Stock关注信息Holder，用于传递StockFollowInfo及symbol
 */
public class FollowInfoHolder {
    public StockFollowInfo followInfo;
    public String symbol;

    public FollowInfoHolder(StockFollowInfo info, String s) {
        followInfo = info;
        symbol = s;
    }
}

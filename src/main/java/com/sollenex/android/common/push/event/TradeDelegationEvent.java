package com.sollenex.android.common.push.event;

import com.sollenex.android.stock.model.TradeDelegationItemBean;

import java.util.List;

/**
 * A stock's level-2 order-by-order delegations: the latest page that replaces the list, or new
 * orders to put on top.
 */
public class TradeDelegationEvent {
    public String symbol;
    public boolean isFullUpdate;
    public List<TradeDelegationItemBean> items;

    public TradeDelegationEvent(String symbol, boolean isFullUpdate, List<TradeDelegationItemBean> items) {
        this.symbol = symbol;
        this.isFullUpdate = isFullUpdate;
        this.items = items;
    }
}

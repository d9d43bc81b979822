package com.sollenex.android.stock.model;

import java.util.List;

/**
 * A page of a stock's large orders (level 2).
 */
public class TradeDelegationDataBean {

    private List<TradeDelegationItemBean> items;

    public List<TradeDelegationItemBean> getItems() {
        return items;
    }

    public void setItems(List<TradeDelegationItemBean> items) {
        this.items = items;
    }

}

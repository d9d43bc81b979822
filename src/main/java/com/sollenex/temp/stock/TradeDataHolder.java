/*
 * Wraps a TradeTick list; callers set the public loaded, empty and nextCursor fields directly.
 */
package com.sollenex.temp.stock;

import java.util.List;

public class TradeDataHolder {
    public List<TradeTick> items;
    public boolean loaded;
    public String nextCursor;
    public boolean empty;

    public TradeDataHolder(List<TradeTick> items) {
        this.items = items;
    }
}

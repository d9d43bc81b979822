package com.sollenex.temp.stock.event;

import com.sollenex.temp.stock.StockTradePankou;

/**
 * A new order book (盘口) of one stock.
 */
public class PankouEvent {
    public StockTradePankou pankou;
    public String symbol;
    public boolean fromHttp;

    public PankouEvent(StockTradePankou pankou) {
        this.pankou = pankou;
    }
}

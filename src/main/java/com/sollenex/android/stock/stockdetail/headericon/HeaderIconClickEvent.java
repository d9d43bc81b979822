package com.sollenex.android.stock.stockdetail.headericon;

/**
 * A tap on the header's icon row of one stock: the stock page then lists all of its icons.
 */
public class HeaderIconClickEvent {
    public final String symbol;

    public HeaderIconClickEvent(String symbol) {
        this.symbol = symbol;
    }
}

package com.sollenex.android.stock.stockdetail.headericon;

import java.util.ArrayList;

/**
 * The header icons of one stock, posted (sticky) whenever the stock page has loaded them, so the
 * quote header can show them even if it subscribes later.
 */
public class HeaderIconsEvent {
    public final ArrayList<StockHeaderIcon> icons;
    public final String symbol;

    public HeaderIconsEvent(ArrayList<StockHeaderIcon> icons, String symbol) {
        this.icons = icons;
        this.symbol = symbol;
    }
}

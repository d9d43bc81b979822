package com.sollenex.android.stock.stockdetail.headericon;

/**
 * One icon of the stock header as the server sends it: its type, title and optional content.
 */
public class StockHeaderIcon {
    public int type;
    public String title;
    public String content;
}

/*
 * Carries a stock quote together with a selected flag, both public, mutable and set by the
 * constructor.
 */
package com.sollenex.android.stock.event;

import com.sollenex.temp.stock.StockQuote;

public class QuoteHolder {
    public boolean selected;
    public StockQuote quote;

    public QuoteHolder(StockQuote quote, boolean selected) {
        this.quote = quote;
        this.selected = selected;
    }
}

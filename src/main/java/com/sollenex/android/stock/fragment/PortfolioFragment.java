package com.sollenex.android.stock.fragment;

import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * The portfolio's shared display state: the currency that amounts are shown in, which the sort
 * and the rows read, and the event that tells the portfolio's views its quotes changed.
 */
public class PortfolioFragment {

    /** 0 shows each stock in its market's currency, 1 converts to CNY, 2 to USD. */
    public static int displayCurrency = 0;

    /** A portfolio page loaded new quotes for its stocks. */
    public static class QuotesChangedEvent {
        public final List<StockQuote> quotes;

        public QuotesChangedEvent(List<StockQuote> quotes) {
            this.quotes = quotes == null ? new ArrayList<StockQuote>() : quotes;
        }
    }
}

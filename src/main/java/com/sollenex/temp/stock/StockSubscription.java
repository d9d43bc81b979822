/*
 * Holds what StockQuoteSubscriber subscribes to: either a quote or a symbol string, plus a type
 * sent unchanged with subscribe and cancel requests.
 */
package com.sollenex.temp.stock;

public class StockSubscription implements SubscriptionTarget {
    public StockQuote quote;
    public String symbol;
    public int type;

    public StockSubscription(StockQuote quote, int type) {
        this.quote = quote;
        this.type = type;
    }

    public StockSubscription(String symbol, int type) {
        this.symbol = symbol;
        this.type = type;
    }
}

/*
 * Carries the quote, the push type and the pankouEnabled and brokerEnabled flags, both true by
 * default, that PankouSubscription reads.
 */
package com.sollenex.temp.stock;

public class SubscriptionParam implements SubscriptionTarget {
    public StockQuote quote;
    public int type;
    public boolean pankouEnabled = true;
    public boolean brokerEnabled = true;

    public SubscriptionParam(StockQuote quote, int type) {
        this.quote = quote;
        this.type = type;
    }
}

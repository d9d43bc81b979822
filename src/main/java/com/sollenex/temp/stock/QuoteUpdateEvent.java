package com.sollenex.temp.stock;

/**
 * A quote change for the screens, from the push channel or an HTTP refresh, with the trading
 * session it belongs to.
 */
public class QuoteUpdateEvent {
    public QuoteUpdate quote;
    public QuoteUpdateHours hours;
    public boolean fromHttp;

    public QuoteUpdateEvent(QuoteUpdate quote) {
        this(quote, QuoteUpdateHours.TRADING);
    }

    public QuoteUpdateEvent(QuoteUpdate quote, QuoteUpdateHours hours) {
        this.quote = quote;
        this.hours = hours;
    }

    public QuoteUpdateEvent(QuoteSnapshot snapshot) {
        this(snapshot.toQuoteUpdate());
    }
}

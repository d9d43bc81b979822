package com.sollenex.temp.stock;

/**
 * A pushed pre-market or after-hours quote of a stock; the quote is null outside those sessions.
 */
public class QuoteExtEvent {
    public QuoteSnapshot quote;
    public String symbol;
    public boolean fromPush;

    public QuoteExtEvent(QuoteSnapshot quote) {
        this.quote = quote;
    }
}

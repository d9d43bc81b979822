package com.sollenex.temp.stock.event;

/**
 * Asks the subscriber of the stock to load its trade details over HTTP.
 */
public class QuoteDetailEvent {
    public String symbol;
}

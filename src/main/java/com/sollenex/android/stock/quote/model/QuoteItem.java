package com.sollenex.android.stock.quote.model;

/**
 * One figure of a quote panel: its key, label and value.
 */
public class QuoteItem {

    public String label;
    public String value;
    public String key;

}

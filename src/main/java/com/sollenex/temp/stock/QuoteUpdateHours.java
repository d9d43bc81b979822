package com.sollenex.temp.stock;

/**
 * The trading session a quote update belongs to.
 */
public enum QuoteUpdateHours {
    BEFORE,
    TRADING,
    AFTER
}

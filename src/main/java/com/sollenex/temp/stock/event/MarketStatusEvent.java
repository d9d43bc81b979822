/*
 * Carries one MarketStatus in a public field that the constructor sets without a null check.
 */
package com.sollenex.temp.stock.event;

import com.sollenex.temp.stock.MarketStatus;

/**
 * A market's trading status changed.
 */
public class MarketStatusEvent {
    public MarketStatus payload;

    public MarketStatusEvent(MarketStatus payload) {
        this.payload = payload;
    }
}

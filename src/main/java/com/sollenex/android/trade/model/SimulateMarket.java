package com.sollenex.android.trade.model;

/**
 * Market names of simulated positions; ALL is the summary over every market.
 */
public final class SimulateMarket {

    public static final String ALL = "ALL";

    private SimulateMarket() {
    }
}

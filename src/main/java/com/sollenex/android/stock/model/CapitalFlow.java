package com.sollenex.android.stock.model;

import java.util.List;

/**
 * A stock's net money flow through the trading day, point by point (amounts in yuan, summed from
 * the open).
 */
public class CapitalFlow {

    public String symbol;
    public List<Point> items;

    /**
     * The summed net inflow at one moment (epoch milliseconds).
     */
    public static class Point {
        public long timestamp;
        public double amount;
    }
}

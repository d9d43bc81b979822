package com.sollenex.android.stock.model;

/**
 * How a day's turnover splits by order size, in yuan: money bought and sold through extra-large,
 * large, medium and small orders.
 */
public class CapitalDistribution {

    public Double buyXl;
    public Double sellXl;
    public Double buyL;
    public Double sellL;
    public Double buyM;
    public Double sellM;
    public Double buyS;
    public Double sellS;
    public long timestamp;

}

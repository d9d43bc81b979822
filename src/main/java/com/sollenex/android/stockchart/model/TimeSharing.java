package com.sollenex.android.stockchart.model;

/**
 * One minute of an intraday chart: price, average price, volume and amount. Missing values stay
 * null so the chart leaves a gap.
 */
public class TimeSharing {

    public long timestamp;
    public Double current;
    public Double avgPrice;
    public Double volume;
    public Double amount;
    public Double percent;
    public Double chg;

}

package com.sollenex.android.stock.model;

/**
 * A stock of a quote bar. Fields keep the JSON names.
 */
public class StockDataBar {

    public int type;
    public String symbol;
    public double tick_size;
    public double current;
    public Double chg;
    public double percent;
    public Double premium;
    public String name;

}

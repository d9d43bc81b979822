package com.sollenex.android.stock.model;

/**
 * The number of an A-share's holders at one report date, and its change from the report before.
 */
public class HSF10ShareHolderNumber {

    public long timestamp;
    public Double holder_num;
    public Double chg;
}

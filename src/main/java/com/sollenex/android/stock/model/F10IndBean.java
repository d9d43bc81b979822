package com.sollenex.android.stock.model;

/**
 * A stock of an industry comparison in the stock's profile pages.
 */
public class F10IndBean {

    public String symbol;
    public String name;
    public int type;

}

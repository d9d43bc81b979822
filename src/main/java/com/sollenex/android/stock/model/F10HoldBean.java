package com.sollenex.android.stock.model;

/**
 * Institutions holding a stock at a reporting date. Fields keep the JSON names.
 */
public class F10HoldBean {

    public String chg_date;
    public String institution_num;
    public float held_ratio;
    public double chg;
    public float price;

}

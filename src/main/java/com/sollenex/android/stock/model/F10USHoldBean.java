package com.sollenex.android.stock.model;

/**
 * Institutions holding a US stock at a reporting date. Fields keep the JSON names.
 */
public class F10USHoldBean {

    public String chg_date;
    public long holder_num;
    public Double org_postion_calc;
    public Double net_trade_vol;
    public double price;

}

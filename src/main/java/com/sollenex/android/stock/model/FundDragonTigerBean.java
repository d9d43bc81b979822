package com.sollenex.android.stock.model;

/**
 * One entry of a stock's winners list (the exchange's list of top branches) on one day: the
 * branch, what it bought and sold (yuan) and why the stock was listed.
 */
public class FundDragonTigerBean {

    public long td_date;
    public String branch_name;
    public Double buy_amt;
    public Double sell_amt;
    public String type_name;
    public boolean buy;

}

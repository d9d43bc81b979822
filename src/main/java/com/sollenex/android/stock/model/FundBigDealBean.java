package com.sollenex.android.stock.model;

/**
 * A block trade of a stock: the stock, its day (epoch milliseconds), price, volume, amount,
 * premium over the close in percent, and the buying and selling branches. Fields keep the JSON names.
 */
public class FundBigDealBean {

    public String symbol;
    public long td_date;
    public double trans_price;
    public double vol;
    public double trans_amt;
    public double premium_rat;
    public String buy_branch_org_name;
    public String sell_branch_org_name;

}

package com.sollenex.android.stock.model;

/**
 * A trade by a company's manager in its shares. Fields keep the JSON names.
 */
public class F10CompanyHandleBean {

    public Double chg_shares_num;
    public String manage_name;
    public long chg_date;
    public Double trans_avg_price;

}

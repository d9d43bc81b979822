package com.sollenex.android.stock.model;

/**
 * A research report on a company.
 */
public class CompanyReportDetailBean {

    private String symbol;

    /**
     * The company and the figures of its report (a forecast's kind: 1 rise, 2 fall, 3 turn to
     * profit, 4 loss), under their JSON names.
     */
    public String name;
    public long report_date;
    public int report_type;
    public double net_profit;
    public double net_profit_chg_ratio_fore;
    public double revenue;
    public double revenue_yoy;
    public double net_profit_atsopc;
    public double net_profit_yoy;
    public double basic_eps;
    public double net_profit_per_share;
    public double wgt_avg_roe;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

}

/*
 * Holds one report's main financial indicators as public mutable fields with no methods, so any
 * caller can read or overwrite them directly.
 */
package com.sollenex.android.stock.model;

/**
 * A company's main financial indicators for one report.
 */
public class F10MainIndicatorBean {

    public String reportDate;
    /**
     * Boxed Doubles, so an indicator missing from a report stays null; reading one into a double
     * without a null check throws a NullPointerException.
     */
    public Double peTTM;
    public Double pb;
    public Double basicEps;
    public Double npPerShare;
    public Double dividend;
    public Double dividendYield;
    public Double totalRevenue;
    public Double operatingIncomeYoy;
    public Double netProfitAtsopc;
    public Double netProfitAtsopcYoy;
    public Double grossSellingRate;
    public Double netSellingRate;
    public Double avgRoe;
    public Double assetLiabRatio;
    public Double totalShares;
    public Double marketCapital;
    public Double floatShares;
    public Double floatMarketCapital;
    public String currency;
    public Double pePyr;
    public Double bepsAnrpt;
    public Double navps;
    public Double tto;
    public Double plocyr;
    public Double eps_dlt;
    public Double nav_ps;
    public Double netSalesRate;
    public Double roe_avg;

}

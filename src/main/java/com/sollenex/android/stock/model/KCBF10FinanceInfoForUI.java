/*
 * Carries the same figures as KCBF10FinanceInfo under the same field names, but each one is a
 * String that is shown as it stands. Nothing here formats, rounds or checks a value. Each field
 * starts null and keeps whatever a setter last stored.
 */
package com.sollenex.android.stock.model;

/**
 * The science-board figures as the page shows them, each already formatted.
 */
public class KCBF10FinanceInfoForUI {

    /**
     * Field names and order match KCBF10FinanceInfo one for one, so any change to the fields of
     * one class needs the matching change in the other to keep them aligned.
     */
    private String reportDate;
    private String totalRevenue;
    /**
     * Because these values are text, they cannot be compared or summed without parsing; use the
     * numeric KCBF10FinanceInfo for any calculation.
     */
    private String operatingIncomeYoy;
    private String netProfitAtsopc;
    private String netProfitAtsopcYoy;
    private String basicEps;
    private String npPerShare;
    private String operateCashFlowPs;
    private String avgRoe;

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public String getTotalRevenue() {
        return totalRevenue;
    }

    public void setTotalRevenue(String totalRevenue) {
        this.totalRevenue = totalRevenue;
    }

    public String getOperatingIncomeYoy() {
        return operatingIncomeYoy;
    }

    public void setOperatingIncomeYoy(String operatingIncomeYoy) {
        this.operatingIncomeYoy = operatingIncomeYoy;
    }

    public String getNetProfitAtsopc() {
        return netProfitAtsopc;
    }

    public void setNetProfitAtsopc(String netProfitAtsopc) {
        this.netProfitAtsopc = netProfitAtsopc;
    }

    public String getNetProfitAtsopcYoy() {
        return netProfitAtsopcYoy;
    }

    public void setNetProfitAtsopcYoy(String netProfitAtsopcYoy) {
        this.netProfitAtsopcYoy = netProfitAtsopcYoy;
    }

    public String getBasicEps() {
        return basicEps;
    }

    public void setBasicEps(String basicEps) {
        this.basicEps = basicEps;
    }

    public String getNpPerShare() {
        return npPerShare;
    }

    public void setNpPerShare(String npPerShare) {
        this.npPerShare = npPerShare;
    }

    public String getOperateCashFlowPs() {
        return operateCashFlowPs;
    }

    public void setOperateCashFlowPs(String operateCashFlowPs) {
        this.operateCashFlowPs = operateCashFlowPs;
    }

    public String getAvgRoe() {
        return avgRoe;
    }

    public void setAvgRoe(String avgRoe) {
        this.avgRoe = avgRoe;
    }

}

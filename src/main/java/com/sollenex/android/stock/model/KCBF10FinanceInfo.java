/*
 * Holds one report's figures for a science-board company and adds no logic beyond a plain getter
 * and setter for each. The report date stays text. Every figure is a Double, so a value the source
 * leaves out can stay null instead of reading as zero.
 */
package com.sollenex.android.stock.model;

/**
 * Main figures of a science-board company for one report.
 */
public class KCBF10FinanceInfo {

    /**
     * Kept as text and never parsed here, so its format is whatever the source supplies; sorting
     * these strings orders them by characters, not by date.
     */
    private String reportDate;
    private Double totalRevenue;
    /**
     * Growth fields sit beside the amounts they compare. Like every figure here they are boxed, so
     * unboxing a null one into a double throws NullPointerException; check for null first.
     */
    private Double operatingIncomeYoy;
    private Double netProfitAtsopc;
    private Double netProfitAtsopcYoy;
    private Double basicEps;
    private Double npPerShare;
    private Double operateCashFlowPs;
    private Double avgRoe;

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public Double getTotalRevenue() {
        return totalRevenue;
    }

    public void setTotalRevenue(Double totalRevenue) {
        this.totalRevenue = totalRevenue;
    }

    public Double getOperatingIncomeYoy() {
        return operatingIncomeYoy;
    }

    public void setOperatingIncomeYoy(Double operatingIncomeYoy) {
        this.operatingIncomeYoy = operatingIncomeYoy;
    }

    public Double getNetProfitAtsopc() {
        return netProfitAtsopc;
    }

    public void setNetProfitAtsopc(Double netProfitAtsopc) {
        this.netProfitAtsopc = netProfitAtsopc;
    }

    public Double getNetProfitAtsopcYoy() {
        return netProfitAtsopcYoy;
    }

    public void setNetProfitAtsopcYoy(Double netProfitAtsopcYoy) {
        this.netProfitAtsopcYoy = netProfitAtsopcYoy;
    }

    public Double getBasicEps() {
        return basicEps;
    }

    public void setBasicEps(Double basicEps) {
        this.basicEps = basicEps;
    }

    public Double getNpPerShare() {
        return npPerShare;
    }

    public void setNpPerShare(Double npPerShare) {
        this.npPerShare = npPerShare;
    }

    public Double getOperateCashFlowPs() {
        return operateCashFlowPs;
    }

    public void setOperateCashFlowPs(Double operateCashFlowPs) {
        this.operateCashFlowPs = operateCashFlowPs;
    }

    public Double getAvgRoe() {
        return avgRoe;
    }

    public void setAvgRoe(Double avgRoe) {
        this.avgRoe = avgRoe;
    }

}

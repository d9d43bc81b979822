/*
 * Holds one stock's extra figures as plain fields, each with a getter and setter that pass the
 * value straight through with no checks or conversion. symbol names the stock, and every other
 * field is a boxed number.
 */
package com.sollenex.android.stock.model;

/**
 * Figures of a stock the watch list loads apart from its quote.
 */
public class StockExtraFields {

    /**
     * symbol is the only field that isn't a number, and nothing here checks or normalizes it.
     */
    private String symbol;
    /**
     * Every figure below is boxed, so null can stand for a value never set. Test for null before
     * unboxing, since assigning a null Double to a double throws NullPointerException.
     */
    private Double dividendYield;
    private Double ps;
    private Double peForecast;
    /**
     * The share counts are Long rather than Double, so they keep whole numbers exact past 2^53,
     * where a double starts to lose precision. Mixing them into double arithmetic gives that up.
     */
    private Long totalShares;
    private Long floatShares;
    private Double capitalNetInflows;
    private Double mainNetInflows;
    /**
     * followers is a Double, not an integer type, so code that shows it as a count has to round or
     * format it.
     */
    private Double followers;
    private Double pcf;
    private Double accer;
    private Double roeTtm;
    private Double incomeCagr;
    private Double netProfitCagr;
    /**
     * pt_cy and pt5 through pt250 share one shape. Nothing loops over them, so adding one to the
     * series needs its own field, getter and setter.
     */
    private Double pt_cy;
    private Double pt5;
    private Double pt10;
    private Double pt20;
    private Double pt60;
    private Double pt120;
    private Double pt250;

    /**
     * Each getter returns the field as stored, so a null set earlier comes back as null.
     */
    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public Double getDividendYield() {
        return dividendYield;
    }

    public void setDividendYield(Double dividendYield) {
        this.dividendYield = dividendYield;
    }

    public Double getPs() {
        return ps;
    }

    public void setPs(Double ps) {
        this.ps = ps;
    }

    public Double getPeForecast() {
        return peForecast;
    }

    public void setPeForecast(Double peForecast) {
        this.peForecast = peForecast;
    }

    public Long getTotalShares() {
        return totalShares;
    }

    public void setTotalShares(Long totalShares) {
        this.totalShares = totalShares;
    }

    public Long getFloatShares() {
        return floatShares;
    }

    public void setFloatShares(Long floatShares) {
        this.floatShares = floatShares;
    }

    public Double getCapitalNetInflows() {
        return capitalNetInflows;
    }

    public void setCapitalNetInflows(Double capitalNetInflows) {
        this.capitalNetInflows = capitalNetInflows;
    }

    public Double getMainNetInflows() {
        return mainNetInflows;
    }

    public void setMainNetInflows(Double mainNetInflows) {
        this.mainNetInflows = mainNetInflows;
    }

    public Double getFollowers() {
        return followers;
    }

    public void setFollowers(Double followers) {
        this.followers = followers;
    }

    public Double getPcf() {
        return pcf;
    }

    public void setPcf(Double pcf) {
        this.pcf = pcf;
    }

    public Double getAccer() {
        return accer;
    }

    public void setAccer(Double accer) {
        this.accer = accer;
    }

    public Double getRoeTtm() {
        return roeTtm;
    }

    public void setRoeTtm(Double roeTtm) {
        this.roeTtm = roeTtm;
    }

    public Double getIncomeCagr() {
        return incomeCagr;
    }

    public void setIncomeCagr(Double incomeCagr) {
        this.incomeCagr = incomeCagr;
    }

    public Double getNetProfitCagr() {
        return netProfitCagr;
    }

    public void setNetProfitCagr(Double netProfitCagr) {
        this.netProfitCagr = netProfitCagr;
    }

    public Double getPt_cy() {
        return pt_cy;
    }

    public void setPt_cy(Double pt_cy) {
        this.pt_cy = pt_cy;
    }

    public Double getPt5() {
        return pt5;
    }

    public void setPt5(Double pt5) {
        this.pt5 = pt5;
    }

    public Double getPt10() {
        return pt10;
    }

    public void setPt10(Double pt10) {
        this.pt10 = pt10;
    }

    public Double getPt20() {
        return pt20;
    }

    public void setPt20(Double pt20) {
        this.pt20 = pt20;
    }

    public Double getPt60() {
        return pt60;
    }

    public void setPt60(Double pt60) {
        this.pt60 = pt60;
    }

    public Double getPt120() {
        return pt120;
    }

    public void setPt120(Double pt120) {
        this.pt120 = pt120;
    }

    public Double getPt250() {
        return pt250;
    }

    public void setPt250(Double pt250) {
        this.pt250 = pt250;
    }

}

/*
 * Holds display-ready text for a stock's main indicators: a caller fills the fields through the
 * setters and a view reads them back through the getters, with no conversion, check or formatting
 * in between. Every field is a String that starts as null, and no setter touches any field but its
 * own, so setters can run in any order and any subset may be left unset.
 */
package com.sollenex.android.stock.model;

/**
 * The main indicators as the profile page shows them, each already formatted.
 */
public class F10MainIndicatorUIBean {

    /**
     * Kept as text and never parsed here, so whatever format the setter receives is what the
     * getter hands back.
     */
    private String reportDate;
    private String peTTM;
    private String pb;
    private String basicEps;
    private String npPerShare;
    /**
     * dividend and dividendYield are set separately; nothing here derives the yield from the
     * dividend, so a caller that changes one must set the other as well.
     */
    private String dividend;
    private String dividendYield;
    /**
     * totalRevenue and operatingIncomeYoy are independent strings; the growth figure is stored,
     * not computed from the revenue.
     */
    private String totalRevenue;
    private String operatingIncomeYoy;
    private String netProfitAtsopc;
    private String netProfitAtsopcYoy;
    private String grossSellingRate;
    /**
     * netSellingRate and netSalesRate further down are two unrelated fields; writing one leaves
     * the other as it was.
     */
    private String netSellingRate;
    /**
     * avgRoe and roeAvg further down are separate fields with their own accessors, and no code
     * links them, so the code that fills this bean and the view that reads it must agree on which
     * one carries the value.
     */
    private String avgRoe;
    private String assetLiabRatio;
    /**
     * The share counts and the two market capitals are four independent strings; no capital is
     * worked out from a share count here.
     */
    private String totalShares;
    private String marketCapital;
    private String floatShares;
    private String floatMarketCapital;
    /**
     * No code here ties currency to the money fields, so a view that needs the unit has to read
     * this field separately.
     */
    private String currency;
    /**
     * The fields from here down keep their short names as they stand; their accessors behave like
     * those above and return null until set.
     */
    private String pePyr;
    private String bepsAnrpt;
    private String navps;
    private String tto;
    private String plocyr;
    private String epsDlt;
    private String navUsPs;
    private String netSalesRate;
    private String roeAvg;

    /**
     * Each getter returns the stored reference directly, so an unset field reads as null and the
     * view must handle that case.
     */
    public String getReportDate() {
        return reportDate;
    }

    /**
     * Each setter accepts any string, null or empty included, and overwrites the previous value
     * without a check.
     */
    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public String getPeTTM() {
        return peTTM;
    }

    public void setPeTTM(String peTTM) {
        this.peTTM = peTTM;
    }

    public String getPb() {
        return pb;
    }

    public void setPb(String pb) {
        this.pb = pb;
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

    public String getDividend() {
        return dividend;
    }

    public void setDividend(String dividend) {
        this.dividend = dividend;
    }

    public String getDividendYield() {
        return dividendYield;
    }

    public void setDividendYield(String dividendYield) {
        this.dividendYield = dividendYield;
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

    public String getGrossSellingRate() {
        return grossSellingRate;
    }

    public void setGrossSellingRate(String grossSellingRate) {
        this.grossSellingRate = grossSellingRate;
    }

    public String getNetSellingRate() {
        return netSellingRate;
    }

    public void setNetSellingRate(String netSellingRate) {
        this.netSellingRate = netSellingRate;
    }

    public String getAvgRoe() {
        return avgRoe;
    }

    public void setAvgRoe(String avgRoe) {
        this.avgRoe = avgRoe;
    }

    public String getAssetLiabRatio() {
        return assetLiabRatio;
    }

    public void setAssetLiabRatio(String assetLiabRatio) {
        this.assetLiabRatio = assetLiabRatio;
    }

    public String getTotalShares() {
        return totalShares;
    }

    public void setTotalShares(String totalShares) {
        this.totalShares = totalShares;
    }

    public String getMarketCapital() {
        return marketCapital;
    }

    public void setMarketCapital(String marketCapital) {
        this.marketCapital = marketCapital;
    }

    public String getFloatShares() {
        return floatShares;
    }

    public void setFloatShares(String floatShares) {
        this.floatShares = floatShares;
    }

    public String getFloatMarketCapital() {
        return floatMarketCapital;
    }

    public void setFloatMarketCapital(String floatMarketCapital) {
        this.floatMarketCapital = floatMarketCapital;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPePyr() {
        return pePyr;
    }

    public void setPePyr(String pePyr) {
        this.pePyr = pePyr;
    }

    public String getBepsAnrpt() {
        return bepsAnrpt;
    }

    public void setBepsAnrpt(String bepsAnrpt) {
        this.bepsAnrpt = bepsAnrpt;
    }

    public String getNavps() {
        return navps;
    }

    public void setNavps(String navps) {
        this.navps = navps;
    }

    public String getTto() {
        return tto;
    }

    public void setTto(String tto) {
        this.tto = tto;
    }

    public String getPlocyr() {
        return plocyr;
    }

    public void setPlocyr(String plocyr) {
        this.plocyr = plocyr;
    }

    public String getEpsDlt() {
        return epsDlt;
    }

    public void setEpsDlt(String epsDlt) {
        this.epsDlt = epsDlt;
    }

    public String getNavUsPs() {
        return navUsPs;
    }

    public void setNavUsPs(String navUsPs) {
        this.navUsPs = navUsPs;
    }

    public String getNetSalesRate() {
        return netSalesRate;
    }

    public void setNetSalesRate(String netSalesRate) {
        this.netSalesRate = netSalesRate;
    }

    public String getRoeAvg() {
        return roeAvg;
    }

    public void setRoeAvg(String roeAvg) {
        this.roeAvg = roeAvg;
    }

}

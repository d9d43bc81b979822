/*
 * Holds a stock's name, symbol and ten nullable Double figures as read from JSON by Gson, plus
 * three local values: market, ratio and valid. Only the @Expose fields take part when Gson is
 * built to exclude unannotated fields. clone and copy both return a shallow field copy, so the
 * copy shares the same immutable String and Double instances.
 */
package com.sollenex.android.stock;

import com.google.gson.annotations.Expose;

public class FinancialIndicator implements Cloneable {
    @Expose
    private String name;

    /**
     * Fields are boxed Double, so a key that is absent or null in the JSON leaves the value null
     * rather than 0; callers must check for null before unboxing.
     */
    @Expose
    private Double basiceps;

    @Expose
    private Double naps;

    @Expose
    private Double peropecashpershare;

    @Expose
    private Double netprofit;

    @Expose
    private Double mainbusiincome;

    @Expose
    private Double totalassets;

    @Expose
    private Double totalshare;

    @Expose
    private Double weightedroe;

    @Expose
    private Double salegrossprofitrto;

    @Expose
    private Double peTTM;

    @Expose
    private String symbol;

    private int market;

    private double ratio;

    private boolean valid;

    /**
     * Delegates to copy, so both routes produce the same shallow copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Accessors use camelCase names, but Gson matches JSON keys against the lowercase field names,
     * so renaming a field would change the key it binds to.
     */
    public Double getBasicEps() {
        return basiceps;
    }

    public void setBasicEps(Double basicEps) {
        this.basiceps = basicEps;
    }

    public Double getNaps() {
        return naps;
    }

    public void setNaps(Double naps) {
        this.naps = naps;
    }

    public Double getOperatingCashPerShare() {
        return peropecashpershare;
    }

    public void setOperatingCashPerShare(Double operatingCashPerShare) {
        this.peropecashpershare = operatingCashPerShare;
    }

    public Double getNetProfit() {
        return netprofit;
    }

    public void setNetProfit(Double netProfit) {
        this.netprofit = netProfit;
    }

    public Double getMainBusiIncome() {
        return mainbusiincome;
    }

    public void setMainBusiIncome(Double mainBusiIncome) {
        this.mainbusiincome = mainBusiIncome;
    }

    public Double getTotalAssets() {
        return totalassets;
    }

    public void setTotalAssets(Double totalAssets) {
        this.totalassets = totalAssets;
    }

    public Double getTotalShare() {
        return totalshare;
    }

    public void setTotalShare(Double totalShare) {
        this.totalshare = totalShare;
    }

    public Double getWeightedRoe() {
        return weightedroe;
    }

    public void setWeightedRoe(Double weightedRoe) {
        this.weightedroe = weightedRoe;
    }

    public Double getSaleGrossProfitRto() {
        return salegrossprofitrto;
    }

    public void setSaleGrossProfitRto(Double saleGrossProfitRto) {
        this.salegrossprofitrto = saleGrossProfitRto;
    }

    public Double getPeTTM() {
        return peTTM;
    }

    public void setPeTTM(Double peTTM) {
        this.peTTM = peTTM;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public int getMarket() {
        return market;
    }

    public void setMarket(int market) {
        this.market = market;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * super.clone succeeds because the class implements Cloneable, so the declared exception is
     * not raised here; each field is copied by value or by reference as it stands.
     */
    public FinancialIndicator copy() throws CloneNotSupportedException {
        return (FinancialIndicator) super.clone();
    }
}

/*
 * Holds one year's forecast figures, each passed straight through its getter and setter.
 */
package com.sollenex.android.stock.model;

/**
 * Analysts' forecast of a stock for one year.
 */
public class StockReportEarning {

    /**
     * forecastYear is kept as a String, so ordering or arithmetic on the year needs a parse first.
     */
    private String forecastYear;
    /**
     * The four figures are boxed and may be null, and unboxing a null one throws
     * NullPointerException.
     */
    private Double eps;
    private Double roe;
    private Double pb;
    private Double pe;

    public String getForecastYear() {
        return forecastYear;
    }

    public void setForecastYear(String forecastYear) {
        this.forecastYear = forecastYear;
    }

    public Double getEps() {
        return eps;
    }

    public void setEps(Double eps) {
        this.eps = eps;
    }

    public Double getRoe() {
        return roe;
    }

    public void setRoe(Double roe) {
        this.roe = roe;
    }

    public Double getPb() {
        return pb;
    }

    public void setPb(Double pb) {
        this.pb = pb;
    }

    public Double getPe() {
        return pe;
    }

    public void setPe(Double pe) {
        this.pe = pe;
    }

}

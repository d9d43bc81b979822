/*
 * Holds one research report as fields that can only be read, through getters with no setters.
 */
package com.sollenex.android.stock.model;

/**
 * One research report on a stock, as the report list serves it.
 */
public class StockReport {

    private String title;
    private String orgName;
    private String ratingDesc;
    /**
     * targetPrice is boxed and may be null. pubDate is a primitive long and reads 0 when never
     * set.
     */
    private Double targetPrice;
    private long pubDate;
    private String targetUrl;

    public String getTitle() {
        return title;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getRatingDesc() {
        return ratingDesc;
    }

    public Double getTargetPrice() {
        return targetPrice;
    }

    public long getPubDate() {
        return pubDate;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}

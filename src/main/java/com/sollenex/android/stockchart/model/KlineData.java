package com.sollenex.android.stockchart.model;

/**
 * One candle of a K-line chart with the indicator values computed for it (moving averages ma1 to
 * ma7, Bollinger bands ub/md/lb). volumePost and amountPost are the after-hours volume and amount,
 * null when the market has none.
 */
public class KlineData {

    public long timestamp;
    public double open;
    public double high;
    public double low;
    public double close;
    public double chg;
    public double percent;
    public double volume;
    public double amount;
    public double turnoverRate;
    public double ub;
    public double md;
    public double lb;
    public double ma1;
    public double ma2;
    public double ma3;
    public double ma4;
    public double ma5;
    public double ma6;
    public double ma7;
    private Long volumePost;
    private Double amountPost;

    public double getTurnoverRate() {
        return turnoverRate;
    }

    public Long getVolumePost() {
        return volumePost;
    }

    public void setVolumePost(Long volumePost) {
        this.volumePost = volumePost;
    }

    public Double getAmountPost() {
        return amountPost;
    }

    public void setAmountPost(Double amountPost) {
        this.amountPost = amountPost;
    }

}

package com.sollenex.android.stockchart.model;

/**
 * One candle of a K-line chart with the indicator values computed for it (moving averages ma1 to
 * ma7, Bollinger bands ub/md/lb), null while too few candles precede it. volumePost and
 * amountPost are the after-hours volume and amount, null when the market has none.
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
    public Double turnoverRate;
    public Double ub;
    public Double md;
    public Double lb;
    public Double ma1;
    public Double ma2;
    public Double ma3;
    public Double ma4;
    public Double ma5;
    public Double ma6;
    public Double ma7;
    private Long volumePost;
    private Double amountPost;

    public Double getTurnoverRate() {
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

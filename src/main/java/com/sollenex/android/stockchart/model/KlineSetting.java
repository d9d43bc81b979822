package com.sollenex.android.stockchart.model;

import java.util.List;

/**
 * The indicators the K-line chart shows above and below the candles, and whether the quick
 * indicator switch is on.
 */
public class KlineSetting {

    public boolean qkEnable;
    private boolean minuteKline;
    private List<String> topIndicatorList;
    private List<String> bottomIndicatorList;

    public List<String> getTopIndicatorList() {
        return topIndicatorList;
    }

    public void setTopIndicatorList(List<String> topIndicatorList) {
        this.topIndicatorList = topIndicatorList;
    }

    public List<String> getBottomIndicatorList() {
        return bottomIndicatorList;
    }

    public void setBottomIndicatorList(List<String> bottomIndicatorList) {
        this.bottomIndicatorList = bottomIndicatorList;
    }

    /** Whether the setting is applied to a minute K-line. */
    public void setMinuteKline(boolean minuteKline) {
        this.minuteKline = minuteKline;
    }

    public boolean isMinuteKline() {
        return minuteKline;
    }

}

package com.sollenex.android.stock.model;

import java.util.List;

/**
 * Stocks at their daily limit, for the tag (market) named.
 */
public class LimitUpAndDown {

    public String tag;
    public List<LimitUpAndDownItem> itemList;

    /**
     * A stock at its limit.
     */
    public static class LimitUpAndDownItem {

        public Long timestamp;
        public Double limitUpCount;
        public Double limitDownCount;
        public Double onceLimitUpCount;
        public Double fadeLimitUpCount;
        public Double lastUpPercent;
        public Double shPercent;
    }
}

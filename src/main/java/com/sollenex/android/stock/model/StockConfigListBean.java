package com.sollenex.android.stock.model;

import java.util.Date;

/**
 * Since when the paid quote features (level 2, the level 2 ad, the full order book) are enabled.
 */
public class StockConfigListBean {

    public Date l2Support;
    public Date l2Ad;
    public Date l2Fspankou;

    /**
     * A feature and its date.
     */
    public static class DateEntry {

        public String type;
        public String exchange;
        public String subType;
        public String text;
        public String url;
    }
}

package com.sollenex.android.stock.model;

import com.google.gson.annotations.JsonAdapter;
import com.sollenex.android.community.model.TimestampDateAdapter;

import java.util.Date;

/**
 * Since when the paid quote features (level 2, the level 2 ad, the full order book) are enabled.
 */
public class StockConfigListBean {

    @JsonAdapter(TimestampDateAdapter.class)

    public Date l2Support;
    @JsonAdapter(TimestampDateAdapter.class)
    public Date l2Ad;
    @JsonAdapter(TimestampDateAdapter.class)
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

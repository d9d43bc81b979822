package com.sollenex.android.stock.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Which quotes the paid quote features (level 2, the level 2 ad, the level 2 order book, the free
 * trial, options, the order book) apply to,
 * with the text and page that offer them.
 */
public class StockConfigListBean {

    @SerializedName("l2_support")
    public DateEntry l2Support;

    @SerializedName("l2_ad")
    public DateEntry l2Ad;

    @SerializedName("l2_fspankou")
    public DateEntry l2Fspankou;

    @SerializedName("free_trial")
    public DateEntry freeTrial;

    @SerializedName("option")
    public DateEntry option;

    @SerializedName("pankou")
    public DateEntry pankou;

    /**
     * The quotes a feature applies to (by type, exchange and sub-type; an empty list matches any)
     * and what offers it.
     */
    public static class DateEntry {

        public List<Integer> type;
        public List<String> exchange;
        @SerializedName("sub_type")
        public List<String> subType;
        public String text;
        public String url;
    }
}

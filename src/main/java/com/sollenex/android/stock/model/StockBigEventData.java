package com.sollenex.android.stock.model;

import com.google.gson.annotations.SerializedName;

/**
 * A coming event of a stock (a meeting, a dividend date) that can be put in the calendar: begin is
 * its time in epoch milliseconds. Read from the big events' rows (message, timestamp).
 */
public class StockBigEventData {

    private String title;
    @SerializedName("message")
    private String content;
    @SerializedName("timestamp")
    private long begin;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

}

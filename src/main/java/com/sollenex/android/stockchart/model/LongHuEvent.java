package com.sollenex.android.stockchart.model;

/**
 * An event marked on the K-line at its day (an ex-rights or dividend date, a top-list day): its
 * time, kind and the text shown for it.
 */
public class LongHuEvent {

    public long timestamp;
    public String type;
    public String title;

}

package com.sollenex.android.trade.model;

/**
 * A trade message to the user (an order filled, a subscription won); id names it when it is
 * marked as read.
 */
public class TradeNotification {

    private long id;
    private String title;
    private String text;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}

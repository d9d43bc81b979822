package com.sollenex.android.trade.model;

/**
 * An account whose opening or binding at the broker is still under way: its state and the
 * texts the broker sent about it.
 */
public class SemiTradeAccount extends TradeAccount {

    public Status getStatus() {
        return status;
    }

    public String getStatusName() {
        return statusName;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getMobileId() {
        return mobileId;
    }

    public String getOpeningUrl() {
        return openingUrl;
    }

    public enum Status {
        PENDING,
        SUCCESS,
        FAILED
    }

    private Status status;
    private String statusName;
    private String statusMsg;
    /** The phone the opening was made with, and the broker page where it goes on. */
    private String mobileId;
    private String openingUrl;

}

/*
 * Holds the two identifiers of one broker order, orderId and xoid, as plain strings with getters
 * and setters.
 */
package com.sollenex.android.trade.model;

/**
 * An order placed at a broker.
 */
public class OrderSheet {

    private String orderId;
    private String xoid;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getXoid() {
        return xoid;
    }

    public void setXoid(String xoid) {
        this.xoid = xoid;
    }

}

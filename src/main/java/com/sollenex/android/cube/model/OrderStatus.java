package com.sollenex.android.cube.model;

/**
 * How a payment order ended, as the order status poll reports it.
 */
public enum OrderStatus {
    PENDING,
    COMPLETE,
    FAILED
}

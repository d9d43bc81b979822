package com.sollenex.temp.stock;

/**
 * Listing state of a stock as quotes send it in "status" (or "flag").
 */
public enum StockStatus {
    /** Not listed yet (before the IPO). */
    UNLISTED(0),
    LISTED(1),
    /** Trading suspended. */
    SUSPEND(2),
    /** Delisted. */
    DELIST(3);

    private final int value;

    StockStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}

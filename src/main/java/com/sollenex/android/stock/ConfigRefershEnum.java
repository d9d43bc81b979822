package com.sollenex.android.stock;

/**
 * How a time-paged list loads: anew, the items newer than those held, or the older ones.
 */
public enum ConfigRefershEnum {
    REFERSH,
    UPREFERSH,
    DOWNREFERSH
}

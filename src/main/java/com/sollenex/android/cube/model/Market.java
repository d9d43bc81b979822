package com.sollenex.android.cube.model;

/**
 * The market a cube trades in; ALL stands for every market in filters.
 */
public enum Market {
    ALL,
    CN,
    HK,
    US;

    public boolean isHK() {
        return this == HK;
    }

    public boolean isUS() {
        return this == US;
    }
}

package com.sollenex.android.stock.model;

/**
 * A chart gesture setting and when it was changed.
 */
public class GestureSetting {

    private int value;
    private long updateTime;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}

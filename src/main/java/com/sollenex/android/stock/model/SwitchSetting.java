package com.sollenex.android.stock.model;

/**
 * A display setting the user can switch on and off and reorder, kept locally and synced with the
 * server: the newer updateTime wins.
 */
public class SwitchSetting {

    /** onOff value of a shown item. */
    public static final int ON = 1;
    public static final int OFF = 0;

    private String type;
    private int onOff;
    private int orderId;
    private long updateTime;

    public SwitchSetting() {
    }

    public SwitchSetting(String type, int onOff, int orderId) {
        this.type = type;
        this.onOff = onOff;
        this.orderId = orderId;
    }

    /** Copies this setting's fields into another. */
    protected void copyTo(SwitchSetting target) {
        target.type = type;
        target.onOff = onOff;
        target.orderId = orderId;
        target.updateTime = updateTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

}

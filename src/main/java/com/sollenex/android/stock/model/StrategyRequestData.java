package com.sollenex.android.stock.model;

import java.io.Serializable;

/**
 * One condition of a stock screening strategy, as the request sends it: the key, its value and the
 * option chosen under it.
 */
public class StrategyRequestData implements Serializable {

    private String requestKey;
    private String requestValue;
    private String childItem;

    public String getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    public String getRequestValue() {
        return requestValue;
    }

    public void setRequestValue(String requestValue) {
        this.requestValue = requestValue;
    }

    public String getChildItem() {
        return childItem;
    }

    public void setChildItem(String childItem) {
        this.childItem = childItem;
    }

}

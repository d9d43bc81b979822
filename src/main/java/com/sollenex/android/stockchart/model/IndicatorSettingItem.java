package com.sollenex.android.stockchart.model;

/**
 * An indicator the chart settings list.
 */
public class IndicatorSettingItem {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

}

package com.sollenex.android.stock.stockselector.bean;

import java.util.Map;

/**
 * A stock screening request: the category and its conditions.
 */
public class ScreenerRequest {

    private String category;
    private Map<String, String> params;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

}

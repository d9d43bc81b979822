package com.sollenex.android.stock.stockselector.bean;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * A stock screening request: the category and its conditions.
 */
public class ScreenerRequest {

    private String category;
    private Map<String, String> params = new HashMap<>();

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

    /** The request as the screener takes it: "category=..." and then each condition by key. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("category=").append(category == null ? "" : category);
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            out.append('&').append(entry.getKey()).append('=').append(entry.getValue());
        }
        return out.toString();
    }
}

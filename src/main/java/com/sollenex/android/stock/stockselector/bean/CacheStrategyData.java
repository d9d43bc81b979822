/*
 * Holds a strategy's options together with the category they were saved for, as a Serializable
 * value.
 */
package com.sollenex.android.stock.stockselector.bean;

import com.sollenex.android.stock.stockselector.bean.CreateStrategyData.StrateGyData.ListBean.OptionsBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A strategy's conditions as the user saved them from its results, for one category.
 */
public class CacheStrategyData implements Serializable {

    private String category;
    /**
     * Starts as an empty list, so getOptions returns null only after a call to setOptions(null).
     */
    private ArrayList<OptionsBean> options = new ArrayList<>();

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ArrayList<OptionsBean> getOptions() {
        return options;
    }

    /**
     * The list is stored as given, not copied, so later changes to the caller's list show up here.
     */
    public void setOptions(ArrayList<OptionsBean> options) {
        this.options = options;
    }
}

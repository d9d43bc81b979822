package com.sollenex.android.common.model;

/**
 * A hot search term and the page it opens.
 */
public class SearchHots {

    private String target;
    private String name;

    public String getName() {
        return name;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

}

package com.sollenex.android.common.model;

/**
 * A hot search of the day: its title and the page it opens.
 */
public class SearchTodayHots {

    private String title;
    private String targetUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

}

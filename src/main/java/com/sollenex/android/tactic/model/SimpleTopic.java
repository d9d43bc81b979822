package com.sollenex.android.tactic.model;

/**
 * A topic the quote center lists: its title and the page it opens.
 */
public class SimpleTopic {

    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}

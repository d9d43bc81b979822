/*
 * Holds one news item as six plain properties with a getter and setter each; nothing is checked or
 * derived, so each returns what was last set, or null if never set.
 */
package com.sollenex.android.community.model;

/**
 * A news item quoted in the news feed; text is its HTML body.
 */
public class StatusNews {

    /**
     * Stays 0 until set, so 0 cannot be told apart from an item that never got an id.
     */
    private long id;
    private String title;
    private String text;
    private String target;
    private String url;
    private String source;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

}

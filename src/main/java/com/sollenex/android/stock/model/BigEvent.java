package com.sollenex.android.stock.model;

import java.util.List;

/**
 * An event in a stock's news line (an announcement, a report date): when it happened (epoch
 * milliseconds), its title, message and tags.
 */
public class BigEvent {

    private long timestamp;
    private String title;
    private String message;
    private List<Tag> tags;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    /**
     * A label of the event, with the colour it is shown in.
     */
    public static class Tag {

        private String description;
        private int value;

        public String getDescription() {
            return description;
        }

        public int getValue() {
            return value;
        }
    }
}

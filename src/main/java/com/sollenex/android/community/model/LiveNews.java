/*
 * Holds one live news item as plain fields: its text, link target, id and time, plus an important
 * flag that marks it for highlighting.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.JsonAdapter;

import java.util.Date;

/**
 * A live news item; important ones are highlighted.
 */
public class LiveNews {

    /**
     * Applies to createdAt below despite the blank line, so that field is read and written through
     * TimestampDateAdapter instead of Gson's default date handling.
     */
    @JsonAdapter(TimestampDateAdapter.class)

    private Date createdAt;
    private String text;
    private boolean important;
    private String target;
    private long id;

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

}

/*
 * Holds one business message as Gson reads it from JSON, each field filled from the key in its
 * @SerializedName. It has getters only, so callers can read a message but not change it.
 */
package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;

/**
 * A business notice pushed to the user (a system, trade or activity message).
 */
public class BizMessage {

    @SerializedName("id")
    private long id;

    @SerializedName("type")
    private String type;

    @SerializedName("title")
    private String title;

    @SerializedName("text")
    private String text;

    @SerializedName("created_at")
    private long createdAt;

    public long getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public long getCreatedAt() {
        return createdAt;
    }
}

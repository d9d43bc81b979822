package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;

/**
 * A recommended topic of the public timeline: its title, how many read it, and its link.
 */
public class TopicRecommend {

    private long id;
    private String title;
    @SerializedName(value = "read_count", alternate = {"readCount"})
    private long readCount;
    private String target;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getReadCount() {
        return readCount;
    }

    public String getTarget() {
        return target;
    }
}

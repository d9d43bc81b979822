package com.sollenex.android.community.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of the public timeline. category tells the row's kind (a status, a card of hot stocks,
 * a topic, ...) and data holds the row's own JSON object as text, read by the holder of that kind.
 */
public class PublicTimeline {

    @SerializedName(value = "id", alternate = {"timelineId"})
    private long timelineId;
    private int category;
    private String data;
    /** Page the row opens, for rows that are links. */
    private String target;
    /** Column the article belongs to, shown as the row's tag. */
    private String columnName;
    /** Id of the recommendation that placed the row, sent back with the tracking events. */
    @SerializedName(value = "dan_id", alternate = {"danId"})
    private long danId;

    public long getTimelineId() {
        return timelineId;
    }

    public void setTimelineId(long timelineId) {
        this.timelineId = timelineId;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public long getDanId() {
        return danId;
    }

    public void setDanId(long danId) {
        this.danId = danId;
    }

}

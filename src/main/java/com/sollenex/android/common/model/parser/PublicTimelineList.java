package com.sollenex.android.common.model.parser;

import com.google.gson.JsonArray;
import com.sollenex.android.community.model.PublicTimeline;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the public timeline: its rows, extra rows, the paging cursors and whether to show
 * the "new rows" tip.
 */
public class PublicTimelineList {

    private ArrayList<PublicTimeline> list;
    private JsonArray addition;
    private boolean displayTip;
    private long nextMaxId;
    private long nextId;

    public ArrayList<PublicTimeline> getList() {
        return list;
    }

    public void setList(ArrayList<PublicTimeline> list) {
        this.list = list;
    }

    public JsonArray getAddition() {
        return addition;
    }

    public void setAddition(JsonArray addition) {
        this.addition = addition;
    }

    public boolean isDisplayTip() {
        return displayTip;
    }

    public void setDisplayTip(boolean displayTip) {
        this.displayTip = displayTip;
    }

    public long getNextMaxId() {
        return nextMaxId;
    }

    public void setNextMaxId(long nextMaxId) {
        this.nextMaxId = nextMaxId;
    }

    public long getNextId() {
        return nextId;
    }

    public void setNextId(long nextId) {
        this.nextId = nextId;
    }

}

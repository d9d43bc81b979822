/*
 * Data holder for a hot-list row: an int type with two string lists, items and tags. All are set
 * and read as given with no checks, so either list may be null.
 */
package com.sollenex.android.community.model;

import java.util.List;

/**
 * A hot-list row of the public timeline.
 */
public class PublicTimelineHot {

    private int type;
    private List<String> items;
    private List<String> tags;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

}

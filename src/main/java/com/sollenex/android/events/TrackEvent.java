package com.sollenex.android.events;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One analytics event: the page (or feature) it happened on, the action code, and text
 * properties in the order they were added. A property added again keeps its place and takes the
 * new value; a null key is ignored and a null value is stored as "".
 */
public class TrackEvent {

    private final int page;
    private final int action;
    private final Map<String, String> properties = new LinkedHashMap<>();

    public TrackEvent(int page, int action) {
        this.page = page;
        this.action = action;
    }

    public int getPage() {
        return page;
    }

    public int getAction() {
        return action;
    }

    /**
     * The key the log service files the event under, e.g. "1000_24".
     */
    public String getKey() {
        return page + "_" + action;
    }

    public Map<String, String> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    public TrackEvent addProperty(String key, String value) {
        if (key != null) {
            properties.put(key, value == null ? "" : value);
        }
        return this;
    }

    public TrackEvent put(String key, String value) {
        return addProperty(key, value);
    }

    public TrackEvent addParam(String key, String value) {
        return addProperty(key, value);
    }

    public TrackEvent putParam(String key, String value) {
        return addProperty(key, value);
    }

    public TrackEvent putProperty(String key, String value) {
        return addProperty(key, value);
    }
}

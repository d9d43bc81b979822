// Replacement for the message platform library's SystemEvent, not served: a system event as its JSON form carries it.
package com.snowballfinance.messageplatform.data;

import com.google.gson.Gson;

/**
 * A system event pushed over the message channel: its kind, when it happened and its payload.
 */
public class SystemEvent {

    private static final Gson GSON = new Gson();

    private String type;
    private long timestamp;
    private String data;

    public static SystemEvent fromJson(String json) {
        if (json == null) {
            return null;
        }
        return GSON.fromJson(json, SystemEvent.class);
    }

    public String toJson() {
        return GSON.toJson(this);
    }

    public String getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getData() {
        return data;
    }
}

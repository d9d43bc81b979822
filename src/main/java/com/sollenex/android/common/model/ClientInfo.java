package com.sollenex.android.common.model;

/**
 * The build's client description, read from the assets' info.json: the distribution channel and
 * the keys of the analytics and push services.
 */
public class ClientInfo {

    private String channelId;
    private String channelEvent;
    private String umengKey;
    private String miId;
    private String miKey;

    public String getChannelId() {
        return channelId;
    }

    public String getChannelEvent() {
        return channelEvent;
    }

    public String getUmengKey() {
        return umengKey;
    }

    public String getMiId() {
        return miId;
    }

    public String getMiKey() {
        return miKey;
    }
}

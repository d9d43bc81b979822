package com.sollenex.android.message.model;

import com.google.gson.annotations.SerializedName;

/**
 * A read receipt: the messages of a chat up to this one were read.
 */
public class Read {

    @SerializedName("talk_id")
    private long talkId;

    @SerializedName("max_read_id")
    private long maxReadId;

    public Read() {
    }

    public Read(long talkId, long maxReadId) {
        this.talkId = talkId;
        this.maxReadId = maxReadId;
    }

    public long getTalkId() {
        return talkId;
    }

    public long getMaxReadId() {
        return maxReadId;
    }
}

/*
 * Holds a hashtag topic's id, tag, picture, use count and new flag, and carries it between screens
 * through Parcel: writeToParcel writes the five fields in one fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A hashtag topic: its tag ("#name#"), picture and how many statuses use it.
 */
public class Topic implements Parcelable {

    private long id;
    private String tag;
    private String imageUrl;
    /**
     * When reading JSON, Gson fills this field from either the "statusCount" or the
     * "statusesCount" key. When writing, it always uses "statusCount". If both keys arrive in one
     * object, the one read last wins.
     */
    @SerializedName(value = "statusCount", alternate = {"statusesCount"})
    private int statusCount;
    /** Whether the topic is new since the user last looked. */
    private boolean isNew;

    public Topic() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getStatusCount() {
        return statusCount;
    }

    public void setStatusCount(int statusCount) {
        this.statusCount = statusCount;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one method
     * must go at the same place in the other, or every field after it is read from the wrong
     * bytes.
     */
    protected Topic(Parcel in) {
        this.id = in.readLong();
        this.tag = in.readString();
        this.imageUrl = in.readString();
        this.statusCount = in.readInt();
        // isNew travels as a single byte: 1 for true, 0 for false.
        this.isNew = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.tag);
        dest.writeString(this.imageUrl);
        dest.writeInt(this.statusCount);
        dest.writeByte(this.isNew ? (byte) 1 : (byte) 0);
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

}

/*
 * Carries one feedback reason as an id, reason text and type, and implements Parcelable so it can
 * be passed in a Parcel between Android components. writeToParcel and the Parcel constructor
 * handle the fields in one fixed order, long, string, int, and CREATOR gives the platform that
 * constructor when it rebuilds objects.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reason a reader can give against a timeline row. type 1 blocks the user id, 2 reports spam;
 * the server's own reasons carry other types.
 */
public class TimelineFeedback implements Parcelable {

    private long id;
    private String reason;
    private int type;

    public TimelineFeedback() {
    }

    public TimelineFeedback(long id, String reason, int type) {
        this.id = id;
        this.reason = reason;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one without the other shifts every
     * later read. A null reason comes back as null.
     */
    protected TimelineFeedback(Parcel in) {
        this.id = in.readLong();
        this.reason = in.readString();
        this.type = in.readInt();
    }

    @Override
    public int describeContents() {
        // 0 says the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.reason);
        dest.writeInt(this.type);
    }

    public static final Creator<TimelineFeedback> CREATOR = new Creator<TimelineFeedback>() {
        @Override
        public TimelineFeedback createFromParcel(Parcel source) {
            return new TimelineFeedback(source);
        }

        @Override
        public TimelineFeedback[] newArray(int size) {
            return new TimelineFeedback[size];
        }
    };

}

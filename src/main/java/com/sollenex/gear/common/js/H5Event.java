package com.sollenex.gear.common.js;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request from a web page to the app, carried between screens: its id (also the request code
 * of the screen it opens), the page's JSON data, the behaviour count (-1: answer the page's own
 * callback; 0 or more: pass the result back that many pages) and an extra value.
 */
public class H5Event implements Parcelable {

    // Ids start above the fixed ids the handlers use (10003..10006) and stay below 0x10000, so
    // each one can serve as an activity request code.
    private static final AtomicInteger nextId = new AtomicInteger(20000);

    private int id;
    private String data;
    private int behavior = -1;
    private String extra;

    public H5Event() {
        id = nextId.getAndIncrement() & 0xffff;
    }

    protected H5Event(Parcel in) {
        id = in.readInt();
        data = in.readString();
        behavior = in.readInt();
        extra = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /** The page's payload, kept as the event's data. */
    public void setPayload(String payload) {
        setData(payload);
    }

    public int getBehavior() {
        return behavior;
    }

    public void setBehavior(int behavior) {
        this.behavior = behavior;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(data);
        dest.writeInt(behavior);
        dest.writeString(extra);
    }

    public static final Creator<H5Event> CREATOR = new Creator<H5Event>() {
        @Override
        public H5Event createFromParcel(Parcel in) {
            return new H5Event(in);
        }

        @Override
        public H5Event[] newArray(int size) {
            return new H5Event[size];
        }
    };
}

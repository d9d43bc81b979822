/*
 * Holds one timeline tab as an int category and a String column. It can be written into an Android
 * Parcel and rebuilt from one by writing and reading those two values in the same order.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tab (category) of the public timeline.
 */
public class PublicTimelineCategory implements Parcelable {

    public PublicTimelineCategory() {
    }

    private int category;
    private String column;

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    /**
     * Reads the int before the string, the same order writeToParcel writes them. Swapping the
     * order on either side alone would misread the parcel.
     */
    protected PublicTimelineCategory(Parcel in) {
        this.category = in.readInt();
        this.column = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.category);
        dest.writeString(this.column);
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a Parcel, and newArray
     * supplies typed arrays.
     */
    public static final Creator<PublicTimelineCategory> CREATOR = new Creator<PublicTimelineCategory>() {
        @Override
        public PublicTimelineCategory createFromParcel(Parcel source) {
            return new PublicTimelineCategory(source);
        }

        @Override
        public PublicTimelineCategory[] newArray(int size) {
            return new PublicTimelineCategory[size];
        }
    };

}

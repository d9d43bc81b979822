/*
 * Holds a verification type number and its text, and carries both across Parcel. The badge
 * subclass reuses the Parcel constructor through super(in), so both classes write and read the
 * same two fields in the same order.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kind of verification a user holds, with its description.
 */
public class UserVerifyType implements Parcelable {

    /**
     * Kept as the number sent; no meaning is attached to its values here.
     */
    private int type;
    private String description;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public UserVerifyType() {
    }

    /**
     * Reads type first, then description, the same order writeToParcel uses. A subclass calling
     * super(in) depends on that order.
     */
    protected UserVerifyType(Parcel in) {
        this.type = in.readInt();
        this.description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.description);
    }

    public static final Creator<UserVerifyType> CREATOR = new Creator<UserVerifyType>() {
        @Override
        public UserVerifyType createFromParcel(Parcel source) {
            return new UserVerifyType(source);
        }

        @Override
        public UserVerifyType[] newArray(int size) {
            return new UserVerifyType[size];
        }
    };

}

package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One verification badge of a user: its type and the text shown with it.
 */
public class UserVerifiedType implements Parcelable {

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

    public UserVerifiedType() {
    }

    protected UserVerifiedType(Parcel in) {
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

    public static final Creator<UserVerifiedType> CREATOR = new Creator<UserVerifiedType>() {
        @Override
        public UserVerifiedType createFromParcel(Parcel source) {
            return new UserVerifiedType(source);
        }

        @Override
        public UserVerifiedType[] newArray(int size) {
            return new UserVerifiedType[size];
        }
    };

}

package com.sollenex.android.community.model;

import android.os.Parcel;

/**
 * One verification badge of a user: a verification type as a user's badge list carries it.
 */
public class UserVerifiedType extends UserVerifyType {

    public UserVerifiedType() {
    }

    protected UserVerifiedType(Parcel in) {
        super(in);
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

/*
 * Carries a paid question's target user and amount between Android components as a Parcel.
 * writeToParcel writes userId, userName and amount in that order, and the Parcel constructor,
 * reached through CREATOR, reads them back in the same order.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A paid question: to whom it goes and the amount in yuan (the editor sends it in cents).
 */
public class PaidAskData implements Parcelable {

    private long userId;
    private String userName;
    /**
     * A double, so fractions of a yuan are kept; for example, 990 cents is held as 9.9.
     */
    private double amount;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public PaidAskData() {
    }

    /**
     * Each read must match the type and place of its write; reading the double before the long
     * would still succeed but yield meaningless values.
     */
    protected PaidAskData(Parcel in) {
        this.userId = in.readLong();
        this.userName = in.readString();
        this.amount = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeString(this.userName);
        dest.writeDouble(this.amount);
    }

    public static final Creator<PaidAskData> CREATOR = new Creator<PaidAskData>() {
        @Override
        public PaidAskData createFromParcel(Parcel source) {
            return new PaidAskData(source);
        }

        @Override
        public PaidAskData[] newArray(int size) {
            return new PaidAskData[size];
        }
    };

}

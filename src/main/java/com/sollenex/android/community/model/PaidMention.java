/*
 * Carries one paid question's asked user, amount and state between Android components as a Parcel,
 * with writeToParcel and the constructor that CREATOR calls both handling userId, amount and state
 * in that order.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A paid question put to a user: who was asked, the amount in cents and its state
 * ("UNANSWERED", "ANSWERED", "REFUSED").
 */
public class PaidMention implements Parcelable {

    private long userId;
    private long amount;
    /**
     * Kept as the raw string; nothing here checks it against the known states, so any other text
     * is stored as given.
     */
    private String state;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public PaidMention() {
    }

    /**
     * Both longs are read first, in the order they were written; swapping these two reads would
     * exchange userId and amount without any error, since they share a type.
     */
    protected PaidMention(Parcel in) {
        this.userId = in.readLong();
        this.amount = in.readLong();
        this.state = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeLong(this.amount);
        dest.writeString(this.state);
    }

    public static final Creator<PaidMention> CREATOR = new Creator<PaidMention>() {
        @Override
        public PaidMention createFromParcel(Parcel source) {
            return new PaidMention(source);
        }

        @Override
        public PaidMention[] newArray(int size) {
            return new PaidMention[size];
        }
    };

}

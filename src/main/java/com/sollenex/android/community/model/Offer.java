/*
 * Carries a reward as plain fields and across components as a Parcel. writeToParcel and the Parcel
 * constructor agree on one order (amount, desc, done, dueTime) and on how done and dueTime are
 * encoded.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;

import java.util.Date;

/**
 * A reward offered on a question status: the amount in cents, its description and when it runs out.
 */
public class Offer implements Parcelable {

    private long amount;
    private String desc;
    private boolean done;
    /**
     * The due time goes through TimestampDateAdapter whenever Gson reads or writes the JSON.
     */
    @JsonAdapter(TimestampDateAdapter.class)
    private Date dueTime;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public Date getDueTime() {
        return dueTime;
    }

    public void setDueTime(Date dueTime) {
        this.dueTime = dueTime;
    }

    public Offer() {
    }

    protected Offer(Parcel in) {
        this.amount = in.readLong();
        this.desc = in.readString();
        // done travels as a byte, 1 for true and 0 for false, so any nonzero byte reads back as
        // true.
        this.done = in.readByte() != 0;
        long tmpDueTime = in.readLong();
        // A null dueTime was written as -1, so -1 turns back into null. Any other value becomes a
        // Date with that many milliseconds; for example, 1500 gives 1.5 seconds after the epoch.
        this.dueTime = tmpDueTime == -1 ? null : new Date(tmpDueTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.amount);
        dest.writeString(this.desc);
        dest.writeByte(this.done ? (byte) 1 : (byte) 0);
        dest.writeLong(this.dueTime != null ? this.dueTime.getTime() : -1);
    }

    public static final Creator<Offer> CREATOR = new Creator<Offer>() {
        @Override
        public Offer createFromParcel(Parcel source) {
            return new Offer(source);
        }

        @Override
        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

}

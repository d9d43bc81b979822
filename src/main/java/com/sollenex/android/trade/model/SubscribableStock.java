/*
 * Holds one new issue's subscription data and its outcome, and carries all eleven fields across
 * Android Parcels. writeToParcel and the protected Parcel constructor mirror each other field by
 * field, and CREATOR joins them for the platform. The boxed Doubles and the Date are written so
 * that null survives the round trip.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.sollenex.android.community.model.TimestampDateAdapter;
import com.sollenex.android.base.util.DateUtils;

import java.util.Date;

/**
 * A new stock open for subscription: its code for subscribing, issue price, the most shares one
 * account may apply for and the day subscription opens (epoch milliseconds). After a
 * subscription, delegateSucceed and delegateFailedMessage tell how it went.
 */
public class SubscribableStock implements Parcelable {

    /**
     * The Parcel constructor is protected, so code elsewhere builds instances through this or
     * through CREATOR.
     */
    public SubscribableStock() {
    }

    private String symbol;
    private String name;
    private String exchange;
    private String subType;
    private String onlSubcode;
    /**
     * Boxed, so an unknown price stays null rather than 0; the parcel code keeps that null.
     */
    private Double issPrice;
    private Double onlSubMaxqty;
    private long onlSubbegDate;
    /**
     * The adapter sets how Gson reads this field from JSON and writes it back.
     */
    @JsonAdapter(TimestampDateAdapter.class)
    private Date timestamp;
    private boolean delegateSucceed;
    private String delegateFailedMessage;

    /** The day subscription opens, in DateUtils.DATE_FORMAT. */
    public String getFormattedOnlSubbegDate() {
        // Hands the raw long to DateUtils.format with no check, so an unset 0 is formatted like
        // any other value.
        return DateUtils.format(onlSubbegDate, DateUtils.DATE_FORMAT);
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getOnlSubcode() {
        return onlSubcode;
    }

    public void setOnlSubcode(String onlSubcode) {
        this.onlSubcode = onlSubcode;
    }

    public Double getIssPrice() {
        return issPrice;
    }

    public void setIssPrice(Double issPrice) {
        this.issPrice = issPrice;
    }

    public Double getOnlSubMaxqty() {
        return onlSubMaxqty;
    }

    public void setOnlSubMaxqty(Double onlSubMaxqty) {
        this.onlSubMaxqty = onlSubMaxqty;
    }

    public long getOnlSubbegDate() {
        return onlSubbegDate;
    }

    public void setOnlSubbegDate(long onlSubbegDate) {
        this.onlSubbegDate = onlSubbegDate;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isDelegateSucceed() {
        return delegateSucceed;
    }

    public void setDelegateSucceed(boolean delegateSucceed) {
        this.delegateSucceed = delegateSucceed;
    }

    public String getDelegateFailedMessage() {
        return delegateFailedMessage;
    }

    public void setDelegateFailedMessage(String delegateFailedMessage) {
        this.delegateFailedMessage = delegateFailedMessage;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A Parcel has no field names, so adding,
     * removing or moving a field means changing both methods in step.
     */
    protected SubscribableStock(Parcel in) {
        this.symbol = in.readString();
        this.name = in.readString();
        this.exchange = in.readString();
        this.subType = in.readString();
        this.onlSubcode = in.readString();
        // readValue returns Object, and a null written by writeValue comes back as null; hence the
        // cast instead of readDouble.
        this.issPrice = (Double) in.readValue(Double.class.getClassLoader());
        this.onlSubMaxqty = (Double) in.readValue(Double.class.getClassLoader());
        this.onlSubbegDate = in.readLong();
        long tmpTimestamp = in.readLong();
        // -1 is the null marker that writeToParcel uses, so a Date of exactly -1 ms would also
        // come back as null.
        this.timestamp = tmpTimestamp == -1 ? null : new Date(tmpTimestamp);
        // Any non-zero byte reads as true; writeToParcel only writes 1 or 0.
        this.delegateSucceed = in.readByte() != 0;
        this.delegateFailedMessage = in.readString();
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.symbol);
        dest.writeString(this.name);
        dest.writeString(this.exchange);
        dest.writeString(this.subType);
        dest.writeString(this.onlSubcode);
        dest.writeValue(this.issPrice);
        dest.writeValue(this.onlSubMaxqty);
        dest.writeLong(this.onlSubbegDate);
        // A null timestamp is written as -1, since writeLong cannot carry null.
        dest.writeLong(this.timestamp != null ? this.timestamp.getTime() : -1);
        dest.writeByte(this.delegateSucceed ? (byte) 1 : (byte) 0);
        dest.writeString(this.delegateFailedMessage);
    }

    /**
     * Android finds this public static field by its name, CREATOR, to rebuild instances from a
     * Parcel.
     */
    public static final Creator<SubscribableStock> CREATOR = new Creator<SubscribableStock>() {
        @Override
        public SubscribableStock createFromParcel(Parcel source) {
            return new SubscribableStock(source);
        }

        @Override
        public SubscribableStock[] newArray(int size) {
            return new SubscribableStock[size];
        }
    };

}

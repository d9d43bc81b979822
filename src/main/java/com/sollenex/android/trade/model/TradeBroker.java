/*
 * Holds a broker's tid, display name, logo string and bindUrl string, all mutable. It carries the
 * four strings through Android Parcels in a fixed order shared by writeToParcel and the Parcel
 * constructor.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A broker the app can trade with: its name and logo, and the page that binds an account.
 */
public class TradeBroker implements Parcelable {

    /**
     * The Parcel constructor is protected, so other code creates brokers through this or through
     * CREATOR.
     */
    public TradeBroker() {
    }

    private String tid;
    private String traderName;
    private String traderLogo;
    private String bindUrl;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTraderName() {
        return traderName;
    }

    public void setTraderName(String traderName) {
        this.traderName = traderName;
    }

    public String getTraderLogo() {
        return traderLogo;
    }

    public void setTraderLogo(String traderLogo) {
        this.traderLogo = traderLogo;
    }

    public String getBindUrl() {
        return bindUrl;
    }

    public void setBindUrl(String bindUrl) {
        this.bindUrl = bindUrl;
    }

    /**
     * Reads the strings in the order writeToParcel writes them; swapping two lines would swap
     * their values without any error.
     */
    protected TradeBroker(Parcel in) {
        this.tid = in.readString();
        this.traderName = in.readString();
        this.traderLogo = in.readString();
        this.bindUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so unset fields round-trip as null.
        dest.writeString(this.tid);
        dest.writeString(this.traderName);
        dest.writeString(this.traderLogo);
        dest.writeString(this.bindUrl);
    }

    /**
     * Android looks up this static field by name to rebuild brokers from a Parcel.
     */
    public static final Creator<TradeBroker> CREATOR = new Creator<TradeBroker>() {
        @Override
        public TradeBroker createFromParcel(Parcel source) {
            return new TradeBroker(source);
        }

        @Override
        public TradeBroker[] newArray(int size) {
            return new TradeBroker[size];
        }
    };

}

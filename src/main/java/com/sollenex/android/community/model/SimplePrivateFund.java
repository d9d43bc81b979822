/*
 * Holds a private fund's summary (symbol, name, growth rate, structure type, strategy, follow
 * state, follower count, manager, qualified-investor flag) and is passed between Android
 * components as a Parcelable. Instances come from getPrivateFundFromJson, which fills only the
 * keys present in a Gson JsonObject, or from a Parcel through CREATOR. writeToParcel and the
 * Parcel constructor must write and read the fields in the same order, or values land in the wrong
 * fields.
 */
package com.sollenex.android.community.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.sollenex.android.common.utils.JsonUtils;

public class SimplePrivateFund implements Parcelable {

    @Expose
    private String symbol;
    @Expose
    private double rate;
    @Expose
    private String name;
    @Expose
    private String strutType;
    @Expose
    private String strategy;
    @Expose
    private boolean hasexist;
    @Expose
    private int followerCount;
    // 管理人
    private String manager;
    // 典型
    @Expose
    private String typical;
    // 是否合格投资者
    private boolean isQualifiedInvestor;

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public String getTypical() {
        return typical;
    }

    public void setTypical(String typical) {
        this.typical = typical;
    }

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public String getStrutType() {
        return strutType;
    }

    public void setStrutType(String strutType) {
        this.strutType = strutType;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isHasexist() {
        return hasexist;
    }

    public void setHasexist(boolean hasexist) {
        this.hasexist = hasexist;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public boolean isQualifiedInvestor() {
        return isQualifiedInvestor;
    }

    public void setQualifiedInvestor(boolean qualifiedInvestor) {
        isQualifiedInvestor = qualifiedInvestor;
    }

    /**
     * Gets private fund from json.
     *
     * @param jsonObject the json object
     * @return the private fund from json
     */
    public static SimplePrivateFund getPrivateFundFromJson(JsonObject jsonObject) {
        // Each key is copied only when JsonUtils.isMissing reports it present, so absent keys keep
        // Java defaults: null strings, 0.0 rate, 0 followers and false flags; typical is never
        // read here.
        SimplePrivateFund simplePrivateFund = new SimplePrivateFund();
        if (!JsonUtils.isMissing(jsonObject, "symbol")) {
            simplePrivateFund.setSymbol(jsonObject.get("symbol").getAsString());
        }
        if (!JsonUtils.isMissing(jsonObject, "name")) {
            simplePrivateFund.setName(jsonObject.get("name").getAsString());
        }
        if (!JsonUtils.isMissing(jsonObject, "since_founded_growth_rate")) {
            simplePrivateFund.setRate(jsonObject.get("since_founded_growth_rate").getAsDouble());
        }
        if (!JsonUtils.isMissing(jsonObject, "strut_type")) {
            simplePrivateFund.setStrutType(jsonObject.get("strut_type").getAsString());
        }
        if (!JsonUtils.isMissing(jsonObject, "strategy")) {
            simplePrivateFund.setStrategy(jsonObject.get("strategy").getAsString());
        }
        if (!JsonUtils.isMissing(jsonObject, "owner_name")) {
            // The JSON owner_name key feeds the manager field.
            simplePrivateFund.setManager(jsonObject.get("owner_name").getAsString());
        }
        if (!JsonUtils.isMissing(jsonObject, "follower_count")) {
            simplePrivateFund.setFollowerCount(jsonObject.get("follower_count").getAsInt());
        }
        if (!JsonUtils.isMissing(jsonObject, "following")) {
            simplePrivateFund.setHasexist(jsonObject.get("following").getAsBoolean());
        }
        if (!JsonUtils.isMissing(jsonObject, "state")) {
            // Gson's getAsBoolean returns the value of a JSON boolean but parses other primitives
            // as text, so "true" gives true while a numeric 1 gives false.
            boolean isQualifiedInvester = jsonObject.get("state").getAsBoolean();
            simplePrivateFund.setQualifiedInvestor(isQualifiedInvester);
        }

        return simplePrivateFund;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is symbol, rate, name, strutType, strategy, hasexist, followerCount,
        // isQualifiedInvestor, manager, typical; the Parcel constructor reads in exactly this
        // order.
        dest.writeString(this.symbol);
        dest.writeDouble(this.rate);
        dest.writeString(this.name);
        dest.writeString(this.strutType);
        dest.writeString(this.strategy);
        // Booleans travel as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.hasexist ? (byte) 1 : (byte) 0);
        dest.writeInt(this.followerCount);
        dest.writeByte(this.isQualifiedInvestor ? (byte) 1 : (byte) 0);
        dest.writeString(this.manager);
        dest.writeString(this.typical);
    }

    /**
     * Empty constructor used by getPrivateFundFromJson before it fills fields one by one.
     */
    public SimplePrivateFund() {
    }

    protected SimplePrivateFund(Parcel in) {
        // Reads must mirror writeToParcel step for step, since a Parcel carries no field names.
        this.symbol = in.readString();
        this.rate = in.readDouble();
        this.name = in.readString();
        this.strutType = in.readString();
        this.strategy = in.readString();
        this.hasexist = in.readByte() != 0;
        this.followerCount = in.readInt();
        this.isQualifiedInvestor = in.readByte() != 0;
        this.manager = in.readString();
        this.typical = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances and arrays of this
     * type.
     */
    public static final Parcelable.Creator<SimplePrivateFund> CREATOR = new Parcelable.Creator<SimplePrivateFund>() {
        @Override
        public SimplePrivateFund createFromParcel(Parcel source) {
            return new SimplePrivateFund(source);
        }

        @Override
        public SimplePrivateFund[] newArray(int size) {
            return new SimplePrivateFund[size];
        }
    };
}

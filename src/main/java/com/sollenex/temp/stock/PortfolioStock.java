/*
 * Stock entry mapped from JSON by Gson and passed between components as a Parcelable. The parcel
 * order is symbol, name, creation time as a long, type, exchange, remark, sub type, and the parcel
 * constructor reads in exactly that order; reordering one side alone shifts every later field.
 * selected and overLimit are neither exposed to Gson nor parceled, so an unparceled copy has both
 * false. symbol and exchange have no SerializedName, so their JSON keys are the field names.
 */
package com.sollenex.temp.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PortfolioStock implements Parcelable {

    @Expose
    private String symbol;
    @Expose
    @SerializedName("name")
    private String stockName;
    @Expose
    private String exchange;
    @Expose
    @SerializedName("remark")
    private String remark;
    /**
     * Stays -1 when the JSON has no "type" key, because Gson uses the no-arg constructor and
     * leaves absent fields at their defaults.
     */
    @Expose
    @SerializedName("type")
    private int type = -1;
    /**
     * UI state only; lost on a parcel round trip.
     */
    private boolean selected = false;
    /** Set when the list asked for more quotes than one request may carry; not sent or stored. */
    private transient boolean overLimit;
    @Expose
    @SerializedName("created")
    private Date createAt;
    /**
     * Public with no accessor; callers read and write it directly.
     */
    @Expose
    @SerializedName("sub_type")
    public String subType;

    public PortfolioStock() {
    }

    protected PortfolioStock(Parcel in) {
        symbol = in.readString();
        stockName = in.readString();
        // -1 stands for a missing date: a null createAt is written as -1 and read back as null.
        long tmpCreateAt = in.readLong();
        createAt = tmpCreateAt == -1 ? null : new Date(tmpCreateAt);
        type = in.readInt();
        exchange = in.readString();
        remark = in.readString();
        subType = in.readString();
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Remark can be set only through JSON or a parcel.
     */
    public String getRemark() {
        return remark;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(stockName);
        // Must use the same -1 marker that the parcel constructor checks.
        dest.writeLong(createAt != null ? createAt.getTime() : -1);
        dest.writeInt(type);
        dest.writeString(exchange);
        dest.writeString(remark);
        dest.writeString(subType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PortfolioStock> CREATOR = new Creator<PortfolioStock>() {
        @Override
        public PortfolioStock createFromParcel(Parcel in) {
            return new PortfolioStock(in);
        }

        @Override
        public PortfolioStock[] newArray(int size) {
            return new PortfolioStock[size];
        }
    };

    public boolean isOverLimit() {
        return overLimit;
    }

    public void setOverLimit(boolean overLimit) {
        this.overLimit = overLimit;
    }
}

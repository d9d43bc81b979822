/*
 * Holds a stock's identity (symbol, name, type, subtype, underlying) together with the search-row
 * values. It is built empty, from a symbol, or by copying the identity fields out of a StockQuote
 * or a StockQuoteV4. It moves between screens as a Parcelable, whose write and read sides must
 * list the fields in the same order.
 */
package com.sollenex.temp.stock;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A stock as lists and search results name it: symbol, name and type, with the price text and
 * change a search row shows and whether the user follows it.
 */
public class Stock implements Parcelable {

    private String symbol;
    private String name;
    /**
     * -1 until a type is set or copied from a quote; the parcel carries it as an int.
     */
    private int type = -1;
    /**
     * Read from the JSON key "sub_type".
     */
    @SerializedName("sub_type")
    public String subType;
    private String underlyingSymbol;
    /** Latest price as the server formats it. */
    private String current;
    private double percent;
    private boolean followed;
    /** Where the user found the stock (search tab, list), passed on to the detail page's tracking. */
    private String traceSource;

    public Stock() {
    }

    /**
     * The name stays null and the type -1 until setters fill them.
     */
    public Stock(String symbol) {
        this.symbol = symbol;
    }

    public Stock(String name, String symbol) {
        this.name = name;
        this.symbol = symbol;
    }

    /**
     * Copies only the identity fields; current, percent, followed and traceSource keep their
     * defaults.
     */
    public Stock(StockQuote quote) {
        this.symbol = quote.symbol;
        this.name = quote.name;
        this.type = quote.type;
        this.subType = quote.subType;
        this.underlyingSymbol = quote.underlyingSymbol;
    }

    public Stock(StockQuoteV4 quote) {
        this.symbol = quote.getSymbol();
        this.name = quote.getName();
        this.type = quote.getType();
        this.subType = quote.subType;
        this.underlyingSymbol = quote.getUnderlyingSymbol();
    }

    /** The symbol, under the name the big-deal lists use. */
    public String getStockSymbol() {
        return symbol;
    }

    /**
     * Writes the same field as setSymbol, so either name changes both getters.
     */
    public void setStockSymbol(String stockSymbol) {
        this.symbol = stockSymbol;
    }

    /** The name, under the name the big-deal lists use. */
    public String getStockName() {
        return name;
    }

    /**
     * Writes the same field as setName.
     */
    public void setStockName(String stockName) {
        this.name = stockName;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUnderlyingSymbol() {
        return underlyingSymbol;
    }

    public void setUnderlyingSymbol(String underlyingSymbol) {
        this.underlyingSymbol = underlyingSymbol;
    }

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    /**
     * 0 until set; neither quote constructor fills it.
     */
    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getTraceSource() {
        return traceSource;
    }

    public void setTraceSource(String traceSource) {
        this.traceSource = traceSource;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field must go at
     * the same place in both.
     */
    protected Stock(Parcel in) {
        this.symbol = in.readString();
        this.name = in.readString();
        this.type = in.readInt();
        this.subType = in.readString();
        this.underlyingSymbol = in.readString();
        this.current = in.readString();
        this.percent = in.readDouble();
        // followed travels as one byte, 1 for true and 0 for false.
        this.followed = in.readByte() != 0;
        this.traceSource = in.readString();
    }

    /**
     * No field holds a file descriptor, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.symbol);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeString(this.subType);
        dest.writeString(this.underlyingSymbol);
        dest.writeString(this.current);
        dest.writeDouble(this.percent);
        dest.writeByte(this.followed ? (byte) 1 : (byte) 0);
        dest.writeString(this.traceSource);
    }

    /**
     * Parcelable needs this to rebuild a Stock, or an array of them, from a parcel.
     */
    public static final Creator<Stock> CREATOR = new Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel source) {
            return new Stock(source);
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
        }
    };

}

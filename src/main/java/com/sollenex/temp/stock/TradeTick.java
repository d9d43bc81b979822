/*
 * One trade tick. CommandDispatcher fills it from push fields, and Gson fills it from HTTP detail
 * items.
 */
package com.sollenex.temp.stock;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TradeTick {
    /**
     * Gson reads this from the JSON key "current" rather than "price"; push ticks use the quote's
     * current price.
     */
    @Expose
    @SerializedName(value = "current")
    private double price;
    /**
     * The JSON key is "trade_volume"; push ticks take it from field 13.
     */
    @Expose
    @SerializedName(value = "trade_volume")
    private long volume;
    /**
     * Only fields marked Expose take part when the Gson instance is set to require that
     * annotation.
     */
    @Expose
    private long timestamp;
    @Expose
    private int side;
    @Expose
    private int level;
    @Expose
    private String symbol;

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}

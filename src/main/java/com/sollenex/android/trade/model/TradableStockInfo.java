/*
 * Pairs a stock's quote with a nested Trade holding its trading rules, and carries both through
 * Android Parcels. The outer object writes the quote and the Trade as nested Parcelables. Trade
 * writes its type string and then two string lists, and each value is read back in the order it
 * was written.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollenex.temp.stock.StockQuote;

import java.util.List;

/**
 * What the trade API says about trading one stock: its quote, and the trading rules that apply.
 */
public class TradableStockInfo implements Parcelable {

    private StockQuote stock;
    /**
     * May be null; writeParcelable and readParcelable carry a null through unchanged.
     */
    private Trade trade;

    public StockQuote getStock() {
        return stock;
    }

    public Trade getTrade() {
        return trade;
    }

    public void setStock(StockQuote stock) {
        this.stock = stock;
    }

    public void setTrade(Trade trade) {
        this.trade = trade;
    }

    public TradableStockInfo() {
    }

    protected TradableStockInfo(Parcel in) {
        // Reads stock and then trade, the order writeToParcel writes them. The class loaders let
        // readParcelable load the concrete class named in the parcel.
        this.stock = in.readParcelable(StockQuote.class.getClassLoader());
        this.trade = in.readParcelable(Trade.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are passed on so that the nested objects see the same write context.
        dest.writeParcelable(this.stock, flags);
        dest.writeParcelable(this.trade, flags);
    }

    public static final Creator<TradableStockInfo> CREATOR = new Creator<TradableStockInfo>() {
        @Override
        public TradableStockInfo createFromParcel(Parcel source) {
            return new TradableStockInfo(source);
        }

        @Override
        public TradableStockInfo[] newArray(int size) {
            return new TradableStockInfo[size];
        }
    };

    /**
     * Trading rules of the stock: the exchange's type of market ("HKEX", ...), the order types
     * allowed and the brokers (their tids) that trade it.
     */
    public static class Trade implements Parcelable {

        /**
         * Has no setter; only the Parcel constructor below assigns it.
         */
        private String etype;
        private List<String> otypeList;
        private List<String> brokerList;

        public String getEtype() {
            return etype;
        }

        public List<String> getOtypeList() {
            // Returns the stored list itself, so a caller's changes show in this object.
            return otypeList;
        }

        public List<String> getBrokerList() {
            return brokerList;
        }

        public void setOtypeList(List<String> otypeList) {
            this.otypeList = otypeList;
        }

        public void setBrokerList(List<String> brokerList) {
            this.brokerList = brokerList;
        }

        public Trade() {
        }

        protected Trade(Parcel in) {
            this.etype = in.readString();
            // createStringArrayList returns null for a list written as null, so an absent list
            // stays absent. The two lists must be read in this order.
            this.otypeList = in.createStringArrayList();
            this.brokerList = in.createStringArrayList();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.etype);
            dest.writeStringList(this.otypeList);
            dest.writeStringList(this.brokerList);
        }

        public static final Creator<Trade> CREATOR = new Creator<Trade>() {
            @Override
            public Trade createFromParcel(Parcel source) {
                return new Trade(source);
            }

            @Override
            public Trade[] newArray(int size) {
                return new Trade[size];
            }
        };
    }
}

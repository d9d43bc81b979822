/*
 * Holds an option chain row read from JSON with Gson: an underlying symbol, an expiration date, a
 * put/call indicator and a list of Contract quotes, plus a distance and a strike price that change
 * only through setters. OptionFilter reads getItems and getDistance, and each Contract's volume
 * and open interest. JSON keys match the snake_case field names. @Expose marks the fields Gson
 * handles when its builder excludes unannotated fields.
 */
package com.sollenex.stock.option.model;

import com.google.gson.annotations.Expose;

import java.util.List;

public class OptionChain {

    @Expose
    private String underlying_symbol;
    @Expose
    private String expiration_date;
    @Expose
    private List<Contracts.Contract> items;

    @Expose
    private String put_call_ind;

    private double distance;

    private double strikePrice;

    /** The row's contracts, as the lists that key rows by strike price name them. */
    public List<Contracts.Contract> getContracts() {
        return items;
    }

    public void setContracts(List<Contracts.Contract> contracts) {
        this.items = contracts;
    }

    public double getStrikePrice() {
        return strikePrice;
    }

    public void setStrikePrice(double strikePrice) {
        this.strikePrice = strikePrice;
    }

    public void setUnderlyingSymbol(String underlyingSymbol) {
        this.underlying_symbol  = underlyingSymbol;
    }

    public void setExpirationDate(String expirationDate) {
        this.expiration_date = expirationDate;
    }

    public List<Contracts.Contract> getItems() {
        return items;
    }

    public void setItems(List<Contracts.Contract> items) {
        this.items = items;
    }

    public void setPutCallInd(String putCallInd) {
        this.put_call_ind = putCallInd;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    /**
     * Holds no state; it only scopes Contract, which is why callers name the type
     * OptionChain.Contracts.Contract.
     */
    public static class Contracts {
        /**
         * One contract quote. Fields missing from the JSON keep their Java defaults: zero for
         * numbers and null for strings.
         */
        public static class Contract {
            @Expose
            private String symbol;
            @Expose
            private double current;
            @Expose
            private double percent;
            @Expose
            private double chg;
            @Expose
            private String put_call_ind;
            @Expose
            private int volume;
            @Expose
            private double implied_volatility;
            @Expose
            private double delta;
            @Expose
            private double vega;
            @Expose
            private double gamma;
            @Expose
            private double theta;
            @Expose
            private double rho;
            @Expose
            private double gearing_ratio;
            @Expose
            private double intrinsic_value;
            //持仓量
            @Expose
            private int open_interest;
            //溢价率
            @Expose
            private double premium_rate;
            @Expose
            private long timestamp;
            /**
             * chg, timestamp, name, expiration_date and strike_price have no getter in this class.
             */
            @Expose
            private double sp1;
            @Expose
            private int sc1;
            @Expose
            private double bp1;
            @Expose
            private int bc1;
            @Expose
            private String name;
            @Expose
            private String underlying_symbol;
            /**
             * Read as a long here, while the chain row keeps its expiration date as a String.
             */
            @Expose
            private long expiration_date;
            @Expose
            private double strike_price;

            public String getSymbol() {
                return symbol;
            }

            public double getCurrent() {
                return current;
            }

            public double getPercent() {
                return percent;
            }

            /**
             * OptionFilter's volume pass keeps a chain row when any one of its contracts has a
             * value here above the threshold.
             */
            public int getVolume() {
                return volume;
            }

            public String getUnderlyingSymbol() {
                return underlying_symbol;
            }

            public String getPutCallInd() {
                return put_call_ind;
            }

            public double getImpliedVolatility() {
                return implied_volatility;
            }

            public double getDelta() {
                return delta;
            }

            public double getVega() {
                return vega;
            }

            public double getGamma() {
                return gamma;
            }

            public double getTheta() {
                return theta;
            }

            public double getRho() {
                return rho;
            }

            public double getGearingRatio() {
                return gearing_ratio;
            }

            public double getIntrinsicValue() {
                return intrinsic_value;
            }

            /**
             * Read by OptionFilter's open-interest pass, which uses the same strict greater-than
             * test as the volume pass.
             */
            public int getOpenInterest() {
                return open_interest;
            }

            /**
             * getBidPrice1, getBidCount1, getSellPrice1 and getSellCount1 return bp1, bc1, sp1 and
             * sc1, in that order.
             */
            public double getBidPrice1() {
                return bp1;
            }

            public int getBidCount1() {
                return bc1;
            }

            public double getSellPrice1() {
                return sp1;
            }

            public int getSellCount1() {
                return sc1;
            }

            public double getPremiumRate() {
                return premium_rate;
            }
        }
    }

}

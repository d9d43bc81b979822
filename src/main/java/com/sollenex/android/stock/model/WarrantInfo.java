/*
 * Holds one warrant's quote and terms as flat fields, with getters and setters that pass values
 * through unchanged. Primitive doubles read 0 when never set. The boxed chg, strikePrice,
 * effectiveGearing, callPrice, gearingRatio and conversionRatio can be null, so check them before
 * showing them. Only expirationDate is read and written by Gson through TimestampDateAdapter.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.JsonAdapter;
import com.sollenex.android.community.model.TimestampDateAdapter;

import java.util.Date;

/**
 * A warrant (or callable bull/bear contract) with its quote and terms.
 */
public class WarrantInfo {

    private String name;
    private boolean delay;
    private String symbol;
    private double current;
    /**
     * chg is boxed but percent is primitive, so a missing change shows as null while a missing
     * percent shows as 0. Telling absent from zero is possible only for chg.
     */
    private Double chg;
    private double percent;
    private double volume;
    private double amount;
    /**
     * This annotation overrides Gson's default Date handling for this field alone. Another Date
     * field would need the same annotation to get it.
     */
    @JsonAdapter(TimestampDateAdapter.class)
    private Date expirationDate;
    /**
     * strikePrice is boxed and may be null, like callPrice below, and unboxing either into a
     * double throws NullPointerException.
     */
    private Double strikePrice;
    private double outstandingRatio;
    private double premiumRate;
    private double moneyness;
    private double impliedVolatility;
    private Double effectiveGearing;
    private Double callPrice;
    /**
     * distanceCallRate is primitive and reads 0 when unset, even when callPrice is null, so a 0
     * here can't be told apart from a missing value.
     */
    private double distanceCallRate;
    private Double gearingRatio;
    private Double conversionRatio;
    private double delta;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDelay() {
        return delay;
    }

    public void setDelay(boolean delay) {
        this.delay = delay;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public Double getChg() {
        return chg;
    }

    public void setChg(Double chg) {
        this.chg = chg;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public double getVolume() {
        return volume;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Returns the stored Date itself, not a copy, so a caller that changes it with setTime also
     * changes this warrant's date.
     */
    public Date getExpirationDate() {
        return expirationDate;
    }

    /**
     * Stores the given Date as it is, so later changes to the caller's object show up here too.
     */
    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Double getStrikePrice() {
        return strikePrice;
    }

    public void setStrikePrice(Double strikePrice) {
        this.strikePrice = strikePrice;
    }

    public double getOutstandingRatio() {
        return outstandingRatio;
    }

    public void setOutstandingRatio(double outstandingRatio) {
        this.outstandingRatio = outstandingRatio;
    }

    public double getPremiumRate() {
        return premiumRate;
    }

    public void setPremiumRate(double premiumRate) {
        this.premiumRate = premiumRate;
    }

    public double getMoneyness() {
        return moneyness;
    }

    public void setMoneyness(double moneyness) {
        this.moneyness = moneyness;
    }

    public double getImpliedVolatility() {
        return impliedVolatility;
    }

    public void setImpliedVolatility(double impliedVolatility) {
        this.impliedVolatility = impliedVolatility;
    }

    public Double getEffectiveGearing() {
        return effectiveGearing;
    }

    public void setEffectiveGearing(Double effectiveGearing) {
        this.effectiveGearing = effectiveGearing;
    }

    public Double getCallPrice() {
        return callPrice;
    }

    public void setCallPrice(Double callPrice) {
        this.callPrice = callPrice;
    }

    public double getDistanceCallRate() {
        return distanceCallRate;
    }

    public void setDistanceCallRate(double distanceCallRate) {
        this.distanceCallRate = distanceCallRate;
    }

    public Double getGearingRatio() {
        return gearingRatio;
    }

    public void setGearingRatio(Double gearingRatio) {
        this.gearingRatio = gearingRatio;
    }

    public Double getConversionRatio() {
        return conversionRatio;
    }

    public void setConversionRatio(Double conversionRatio) {
        this.conversionRatio = conversionRatio;
    }

    public double getDelta() {
        return delta;
    }

    public void setDelta(double delta) {
        this.delta = delta;
    }

}

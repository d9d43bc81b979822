/*
 * Carries one A/H pair's quotes and figures, filled from JSON by Gson and passed between Android
 * components as a Parcelable. The Parcel constructor reads values in the same sequence
 * writeToParcel writes them, and CREATOR is the entry point Android uses to rebuild an instance
 * from a parcel. Primitive fields always hold a number, 0 when unset. The boxed Double and Long
 * fields can be null, and writeValue and readValue carry that null through the parcel.
 */
package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A company listed in both Shanghai/Shenzhen (A share) and Hong Kong (H share): both quotes and the
 * premium of the A share over the H share, in percent.
 */
public class AHStockQuote implements Parcelable {

    /**
     * These fields have no SerializedName annotation, so Gson's default naming matches them by
     * their own names; the annotated fields below take the quoted snake_case JSON keys instead.
     */
    private String nameCn;
    private String symbolCn;
    private String nameHk;
    private String symbolHk;
    private double currentCn;
    private double currentHk;
    /**
     * Boxed so that a missing percentage stays null instead of reading as 0, which a primitive
     * double could not tell apart from a real zero.
     */
    private Double percentCn;
    private Double percentHk;
    private double premium;
    private double tickSize;
    /**
     * SerializedName sets the JSON key Gson uses, so the key dividend_yield fills dividendYield;
     * renaming the Java field keeps the mapping, but changing the quoted string maps a different
     * key.
     */
    @SerializedName("dividend_yield")
    private Double dividendYield;
    @SerializedName("turnover_rate")
    private Double turnoverRate;
    private Double amplitude;
    private Double volume;
    private Double amount;
    @SerializedName("market_capital")
    private Double marketCapital;
    @SerializedName("float_shares")
    private Long floatShares;
    @SerializedName("total_shares")
    private Long totalShares;
    @SerializedName("main_net_inflows")
    private Double mainNetInflows;
    @SerializedName("volume_ratio")
    private Double volumeRatio;
    @SerializedName("pe_ttm")
    private Double peTtm;
    private Double pb;
    private Double percent5m;
    @SerializedName("current_year_percent")
    private Double currentYearPercent;
    private long followers;

    /**
     * Needed because declaring the Parcel constructor removes Java's implicit no-arg constructor;
     * this one lets other code create an empty quote and fill it through the setters.
     */
    public AHStockQuote() {
    }

    public String getNameCn() {
        return nameCn;
    }

    public void setNameCn(String nameCn) {
        this.nameCn = nameCn;
    }

    public String getSymbolCn() {
        return symbolCn;
    }

    public void setSymbolCn(String symbolCn) {
        this.symbolCn = symbolCn;
    }

    public String getNameHk() {
        return nameHk;
    }

    public void setNameHk(String nameHk) {
        this.nameHk = nameHk;
    }

    public String getSymbolHk() {
        return symbolHk;
    }

    public void setSymbolHk(String symbolHk) {
        this.symbolHk = symbolHk;
    }

    public double getCurrentCn() {
        return currentCn;
    }

    public void setCurrentCn(double currentCn) {
        this.currentCn = currentCn;
    }

    public double getCurrentHk() {
        return currentHk;
    }

    public void setCurrentHk(double currentHk) {
        this.currentHk = currentHk;
    }

    public Double getPercentCn() {
        return percentCn;
    }

    public void setPercentCn(Double percentCn) {
        this.percentCn = percentCn;
    }

    public Double getPercentHk() {
        return percentHk;
    }

    public void setPercentHk(Double percentHk) {
        this.percentHk = percentHk;
    }

    public double getTickSize() {
        return tickSize;
    }

    public double getPremium() {
        return premium;
    }

    public void setPremium(double premium) {
        this.premium = premium;
    }

    public Double getDividendYield() {
        return dividendYield;
    }

    public void setDividendYield(Double dividendYield) {
        this.dividendYield = dividendYield;
    }

    public Double getTurnoverRate() {
        return turnoverRate;
    }

    public void setTurnoverRate(Double turnoverRate) {
        this.turnoverRate = turnoverRate;
    }

    public Double getAmplitude() {
        return amplitude;
    }

    public void setAmplitude(Double amplitude) {
        this.amplitude = amplitude;
    }

    public Double getVolume() {
        return volume;
    }

    public void setVolume(Double volume) {
        this.volume = volume;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getMarketCapital() {
        return marketCapital;
    }

    public void setMarketCapital(Double marketCapital) {
        this.marketCapital = marketCapital;
    }

    public Long getFloatShares() {
        return floatShares;
    }

    public void setFloatShares(Long floatShares) {
        this.floatShares = floatShares;
    }

    public Long getTotalShares() {
        return totalShares;
    }

    public void setTotalShares(Long totalShares) {
        this.totalShares = totalShares;
    }

    public Double getMainNetInflows() {
        return mainNetInflows;
    }

    public void setMainNetInflows(Double mainNetInflows) {
        this.mainNetInflows = mainNetInflows;
    }

    public Double getVolumeRatio() {
        return volumeRatio;
    }

    public void setVolumeRatio(Double volumeRatio) {
        this.volumeRatio = volumeRatio;
    }

    public Double getPeTtm() {
        return peTtm;
    }

    public void setPeTtm(Double peTtm) {
        this.peTtm = peTtm;
    }

    public Double getPb() {
        return pb;
    }

    public void setPb(Double pb) {
        this.pb = pb;
    }

    public Double getPercent5m() {
        return percent5m;
    }

    public void setPercent5m(Double percent5m) {
        this.percent5m = percent5m;
    }

    public Double getCurrentYearPercent() {
        return currentYearPercent;
    }

    public void setCurrentYearPercent(Double currentYearPercent) {
        this.currentYearPercent = currentYearPercent;
    }

    public long getFollowers() {
        return followers;
    }

    public void setFollowers(long followers) {
        this.followers = followers;
    }

    /**
     * Rebuilds a quote from a parcel written by writeToParcel. A Parcel is a flat sequence with no
     * field names, so each read must line up with the matching write; a shifted read hands one
     * field another's bytes or throws a ClassCastException on the casts below.
     */
    protected AHStockQuote(Parcel in) {
        this.nameCn = in.readString();
        this.symbolCn = in.readString();
        this.nameHk = in.readString();
        this.symbolHk = in.readString();
        this.currentCn = in.readDouble();
        this.currentHk = in.readDouble();
        // readValue returns the boxed object that writeValue stored, or null where null was
        // written; for example, a null percentCn comes back null rather than 0.0.
        this.percentCn = (Double) in.readValue(Double.class.getClassLoader());
        this.percentHk = (Double) in.readValue(Double.class.getClassLoader());
        this.premium = in.readDouble();
        this.dividendYield = (Double) in.readValue(Double.class.getClassLoader());
        this.turnoverRate = (Double) in.readValue(Double.class.getClassLoader());
        this.amplitude = (Double) in.readValue(Double.class.getClassLoader());
        this.volume = (Double) in.readValue(Double.class.getClassLoader());
        this.amount = (Double) in.readValue(Double.class.getClassLoader());
        this.marketCapital = (Double) in.readValue(Double.class.getClassLoader());
        // writeValue tags a Long as a Long, so readValue returns a Long here and the cast holds;
        // reading these slots with readDouble would break the sequence.
        this.floatShares = (Long) in.readValue(Long.class.getClassLoader());
        this.totalShares = (Long) in.readValue(Long.class.getClassLoader());
        this.mainNetInflows = (Double) in.readValue(Double.class.getClassLoader());
        this.volumeRatio = (Double) in.readValue(Double.class.getClassLoader());
        this.peTtm = (Double) in.readValue(Double.class.getClassLoader());
        this.pb = (Double) in.readValue(Double.class.getClassLoader());
        this.percent5m = (Double) in.readValue(Double.class.getClassLoader());
        this.currentYearPercent = (Double) in.readValue(Double.class.getClassLoader());
        this.followers = in.readLong();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors, which fits because only
        // strings and numbers are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor: a new field has to be written
        // and read at the same position in both methods.
        dest.writeString(this.nameCn);
        dest.writeString(this.symbolCn);
        dest.writeString(this.nameHk);
        dest.writeString(this.symbolHk);
        // writeDouble has no null marker, so only primitive fields go through it; the boxed fields
        // use writeValue.
        dest.writeDouble(this.currentCn);
        dest.writeDouble(this.currentHk);
        dest.writeValue(this.percentCn);
        dest.writeValue(this.percentHk);
        // premium sits between the two percentages and dividendYield on both the write side and
        // the read side.
        dest.writeDouble(this.premium);
        dest.writeValue(this.dividendYield);
        dest.writeValue(this.turnoverRate);
        dest.writeValue(this.amplitude);
        dest.writeValue(this.volume);
        dest.writeValue(this.amount);
        dest.writeValue(this.marketCapital);
        dest.writeValue(this.floatShares);
        dest.writeValue(this.totalShares);
        dest.writeValue(this.mainNetInflows);
        dest.writeValue(this.volumeRatio);
        dest.writeValue(this.peTtm);
        dest.writeValue(this.pb);
        dest.writeValue(this.percent5m);
        dest.writeValue(this.currentYearPercent);
        dest.writeLong(this.followers);
    }

    /**
     * Android finds this public static final field by the name CREATOR when unparcelling.
     * createFromParcel delegates to the protected constructor, and newArray returns an array of
     * nulls of the requested size.
     */
    public static final Creator<AHStockQuote> CREATOR = new Creator<AHStockQuote>() {
        @Override
        public AHStockQuote createFromParcel(Parcel source) {
            return new AHStockQuote(source);
        }

        @Override
        public AHStockQuote[] newArray(int size) {
            return new AHStockQuote[size];
        }
    };

}

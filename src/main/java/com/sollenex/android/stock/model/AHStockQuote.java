package com.sollenex.android.stock.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A company listed in both Shanghai/Shenzhen (A share) and Hong Kong (H share): both quotes and the
 * premium of the A share over the H share, in percent.
 */
public class AHStockQuote implements Parcelable {

    private String nameCn;
    private String symbolCn;
    private String nameHk;
    private String symbolHk;
    private double currentCn;
    private double currentHk;
    private Double percentCn;
    private Double percentHk;
    private double premium;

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

    public double getPremium() {
        return premium;
    }

    public void setPremium(double premium) {
        this.premium = premium;
    }

    protected AHStockQuote(Parcel in) {
        this.nameCn = in.readString();
        this.symbolCn = in.readString();
        this.nameHk = in.readString();
        this.symbolHk = in.readString();
        this.currentCn = in.readDouble();
        this.currentHk = in.readDouble();
        this.percentCn = (Double) in.readValue(Double.class.getClassLoader());
        this.percentHk = (Double) in.readValue(Double.class.getClassLoader());
        this.premium = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nameCn);
        dest.writeString(this.symbolCn);
        dest.writeString(this.nameHk);
        dest.writeString(this.symbolHk);
        dest.writeDouble(this.currentCn);
        dest.writeDouble(this.currentHk);
        dest.writeValue(this.percentCn);
        dest.writeValue(this.percentHk);
        dest.writeDouble(this.premium);
    }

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

/*
 * Holds one closed position: its stock, open and clearance dates, cost and income totals, matched
 * fee and monthly statement groups. It passes between screens as a Parcelable. The scalar fields
 * travel directly, while the detail list is written as a Gson JSON string and parsed back on read.
 * The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.sollenex.android.trade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A position the user closed: dates, cost, income, fees and the statements by month.
 */
public class ClearedPosition implements Parcelable {

    private String stockCode;
    private String openDate;
    private String clearanceDate;
    /**
     * The totals and fee default to 0 when never set, and zero travels through the parcel like any
     * other value.
     */
    private double costTotalAmount;
    private double incomeTotalAmount;
    private double matchedFee;
    /**
     * May be null; the parcel round trip keeps it null.
     */
    private List<ClearedPositionStatementMonthGroup> detail;
    private String stockName;
    private String symbol;

    public String getStockCode() {
        return stockCode;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getClearanceDate() {
        return clearanceDate;
    }

    public void setClearanceDate(String clearanceDate) {
        this.clearanceDate = clearanceDate;
    }

    public double getCostTotalAmount() {
        return costTotalAmount;
    }

    public void setCostTotalAmount(double costTotalAmount) {
        this.costTotalAmount = costTotalAmount;
    }

    public double getIncomeTotalAmount() {
        return incomeTotalAmount;
    }

    public void setIncomeTotalAmount(double incomeTotalAmount) {
        this.incomeTotalAmount = incomeTotalAmount;
    }

    public double getMatchedFee() {
        return matchedFee;
    }

    public void setMatchedFee(double matchedFee) {
        this.matchedFee = matchedFee;
    }

    public List<ClearedPositionStatementMonthGroup> getDetail() {
        return detail;
    }

    public void setDetail(List<ClearedPositionStatementMonthGroup> detail) {
        this.detail = detail;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public ClearedPosition() {
    }

    /**
     * Reads in writeToParcel's order: three strings, three doubles, the detail JSON, then name and
     * symbol.
     */
    protected ClearedPosition(Parcel in) {
        stockCode = in.readString();
        openDate = in.readString();
        clearanceDate = in.readString();
        costTotalAmount = in.readDouble();
        incomeTotalAmount = in.readDouble();
        matchedFee = in.readDouble();
        // The TypeToken carries the full List<ClearedPositionStatementMonthGroup> type, since a
        // plain List.class would leave Gson to build its own map objects instead of statement
        // groups.
        detail = new Gson().fromJson(in.readString(), new TypeToken<List<ClearedPositionStatementMonthGroup>>() {
        }.getType());
        stockName = in.readString();
        symbol = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stockCode);
        dest.writeString(openDate);
        dest.writeString(clearanceDate);
        dest.writeDouble(costTotalAmount);
        dest.writeDouble(incomeTotalAmount);
        dest.writeDouble(matchedFee);
        // Gson writes a null list as the text null, which the read side parses back to a null
        // list; an empty list round-trips as an empty one.
        dest.writeString(new Gson().toJson(detail));
        dest.writeString(stockName);
        dest.writeString(symbol);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a ClearedPosition from the parcel through the protected constructor.
     */
    public static final Creator<ClearedPosition> CREATOR = new Creator<ClearedPosition>() {
        @Override
        public ClearedPosition createFromParcel(Parcel in) {
            return new ClearedPosition(in);
        }

        @Override
        public ClearedPosition[] newArray(int size) {
            return new ClearedPosition[size];
        }
    };
}

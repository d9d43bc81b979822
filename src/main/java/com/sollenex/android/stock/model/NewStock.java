/*
 * Holds one new issue's name, symbol, issue price bounds, lottery amount and application end date
 * behind plain accessors. Gson binds the date through an adapter, and the numbers are primitives
 * that read 0.0 when not supplied.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.JsonAdapter;
import com.sollenex.android.community.model.TimestampDateAdapter;

import java.util.Date;

/**
 * A new stock: its issue price range, lottery amount and when applying ends.
 */
public class NewStock {

    private String name;
    private String symbol;
    /**
     * Nothing here checks that min is at most max. Both bounds read 0.0 when unset, so a range of
     * 0.0 to 0.0 cannot be told from missing data.
     */
    private double isspriceMin;
    private double isspriceMax;
    private double lotwinAmount;
    /**
     * Gson reads and writes this field with TimestampDateAdapter instead of its default Date
     * handling.
     */
    @JsonAdapter(TimestampDateAdapter.class)
    private Date applyEndDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public double getIsspriceMin() {
        return isspriceMin;
    }

    public void setIsspriceMin(double isspriceMin) {
        this.isspriceMin = isspriceMin;
    }

    public double getIsspriceMax() {
        return isspriceMax;
    }

    public void setIsspriceMax(double isspriceMax) {
        this.isspriceMax = isspriceMax;
    }

    public double getLotwinAmount() {
        return lotwinAmount;
    }

    public void setLotwinAmount(double lotwinAmount) {
        this.lotwinAmount = lotwinAmount;
    }

    public Date getApplyEndDate() {
        return applyEndDate;
    }

    public void setApplyEndDate(Date applyEndDate) {
        this.applyEndDate = applyEndDate;
    }

}

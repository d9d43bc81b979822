/*
 * Holds one winners-list answer as plain fields, each with a getter and setter; no method checks
 * or derives a value. Its stocks are WinnerListSymbolData rows, which sort by one sort type that
 * all rows share.
 */
package com.sollenex.android.stock.winnerslist.bean;

import java.util.List;

/**
 * A day's winners list of a market: the stocks, money flows and how many seats of each kind
 * traded.
 */
public class WinnerListResponse {

    /**
     * Null until set, and getList hands back this same list, so a change made by a caller shows
     * here too.
     */
    private List<WinnerListSymbolData> list;
    private long date;
    /**
     * Boxed like inflows, so null can mark a missing amount; a caller must check it before
     * unboxing it into arithmetic.
     */
    private Double buy;
    private Double inflows;
    /**
     * A primitive, unlike buy and inflows, so an unset value reads as 0 and can't be told apart
     * from a real zero.
     */
    private double out;
    private String marketName;
    private int totalCount;
    private int institutionCount;
    private int idleCapitalCount;

    public List<WinnerListSymbolData> getList() {
        return list;
    }

    public void setList(List<WinnerListSymbolData> list) {
        this.list = list;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public Double getBuy() {
        return buy;
    }

    public void setBuy(Double buy) {
        this.buy = buy;
    }

    public Double getInflows() {
        return inflows;
    }

    public void setInflows(Double inflows) {
        this.inflows = inflows;
    }

    public double getOut() {
        return out;
    }

    public void setOut(double out) {
        this.out = out;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getInstitutionCount() {
        return institutionCount;
    }

    public void setInstitutionCount(int institutionCount) {
        this.institutionCount = institutionCount;
    }

    public int getIdleCapitalCount() {
        return idleCapitalCount;
    }

    public void setIdleCapitalCount(int idleCapitalCount) {
        this.idleCapitalCount = idleCapitalCount;
    }

}

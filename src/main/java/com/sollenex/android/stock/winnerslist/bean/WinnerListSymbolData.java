/*
 * Holds one stock's row of a winners list and orders rows by one static sort type shared by every
 * instance. compareTo gets the compared value through sortValue, handles nulls before comparing,
 * and negates the result for any type whose name ends in _DOWN. Because the type is static,
 * setSortType must be called before a sort, and one order holds for every list of these rows at
 * once.
 */
package com.sollenex.android.stock.winnerslist.bean;

/**
 * A stock of a day's winners list. The list sorts its rows by the column set with setSortType:
 * DOWN from the largest value down, UP from the smallest up; rows without the value go last.
 */
public class WinnerListSymbolData implements Comparable<WinnerListSymbolData> {

    public enum SortType {
        CHANGE_UP,
        CHANGE_DOWN,
        NET_BUY_UP,
        NET_BUY_DOWN,
        CONTRACT_VALUE_UP,
        CONTRACT_VALUE_DOWN,
        MARKET_VALUE_UP,
        MARKET_VALUE_DOWN
    }

    /**
     * The order in force until setSortType changes it; changing it during a sort leaves that sort
     * with mixed rules.
     */
    private static SortType sortType = SortType.NET_BUY_UP;

    private String symbol;
    private String name;
    private int codeTag;
    private int branchTag;
    private Double percent;
    private Double netBuy;
    private double transAmt;
    private double floatMarketCapital;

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

    public int getCodeTag() {
        return codeTag;
    }

    public void setCodeTag(int codeTag) {
        this.codeTag = codeTag;
    }

    public int getBranchTag() {
        return branchTag;
    }

    public void setBranchTag(int branchTag) {
        this.branchTag = branchTag;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public Double getNetBuy() {
        return netBuy;
    }

    public void setNetBuy(Double netBuy) {
        this.netBuy = netBuy;
    }

    public double getTransAmt() {
        return transAmt;
    }

    public void setTransAmt(double transAmt) {
        this.transAmt = transAmt;
    }

    public double getFloatMarketCapital() {
        return floatMarketCapital;
    }

    public void setFloatMarketCapital(double floatMarketCapital) {
        this.floatMarketCapital = floatMarketCapital;
    }

    public static void setSortType(SortType type) {
        sortType = type;
    }

    @Override
    public int compareTo(WinnerListSymbolData other) {
        Double mine = sortValue(this);
        Double theirs = sortValue(other);
        if (mine == null || theirs == null) {
            // With mine null and theirs 3.0 this returns 1, so this row sorts after the other. Two
            // nulls compare as equal. The null rule is not negated for _DOWN types.
            return mine == null ? (theirs == null ? 0 : 1) : -1;
        }
        int ascending = Double.compare(mine, theirs);
        // For NET_BUY_DOWN with mine 5.0 and theirs 2.0, Double.compare gives 1, which is negated
        // to -1, so 5.0 comes first.
        return sortType.name().endsWith("_DOWN") ? -ascending : ascending;
    }

    private static Double sortValue(WinnerListSymbolData data) {
        switch (sortType) {
            case CHANGE_UP:
            case CHANGE_DOWN:
                return data.percent;
            case NET_BUY_UP:
            case NET_BUY_DOWN:
                return data.netBuy;
            case CONTRACT_VALUE_UP:
            case CONTRACT_VALUE_DOWN:
                return data.transAmt;
            // MARKET_VALUE_UP and MARKET_VALUE_DOWN land here. transAmt and floatMarketCapital are
            // primitives boxed on return, so only percent and netBuy can give null.
            default:
                return data.floatMarketCapital;
        }
    }
}

/*
 * Describes one list row as a flat record that Gson binds from JSON, with @SerializedName mapping
 * the server's snake_case keys onto camelCase fields. One type serves several lists, so fields for
 * quotes, valuation, growth, hot lists, new listings and funds sit side by side. Primitive fields
 * read 0 when a key is absent, while boxed ones stay null. Only the price-to-earnings ratio has
 * logic beyond plain access: it is offered both as text and as a nullable Double.
 */
package com.sollenex.android.stock.model;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a stock ranking or screening list: the stock and the figures the list can sort by.
 * The JSON names are the lists' sort keys; figures the server may leave out are boxed.
 */
public class OldPortFolio {

    /**
     * equals and hashCode are not overridden, so two rows for the same symbol are distinct objects
     * to any set or map.
     */
    private String symbol;
    private String name;
    /** Stock type, as text. */
    private String type;
    private double current;
    /**
     * tickSize and lotSize default to 0 when absent. Any code dividing a price by tickSize or a
     * quantity by lotSize must guard against that zero.
     */
    private double tickSize;
    private int lotSize;
    /**
     * Gson fills this field from either the key percent or the key percentage, so lists using
     * either name bind here. When a row carries both, the one read last wins; the field is written
     * back under percent.
     */
    @SerializedName(value = "percent", alternate = {"percentage"})
    private double percentage;
    /** Price change. */
    private int increment;
    private double change;
    private double percent5m;
    /**
     * These annotations map the snake_case keys. A field can be renamed only while its annotation
     * keeps the server's key, or the value silently stops binding.
     */
    @SerializedName("current_year_percent")
    private double currentYearPercent;
    /**
     * Volume and amount are doubles and read 0.0 when the list does not send them.
     */
    private double volume;
    private double amount;
    private double amplitude;
    @SerializedName("turnover_rate")
    private double turnoverRate;
    @SerializedName("volume_ratio")
    private double volumeRatio;
    @SerializedName("market_capital")
    private double marketCapital;
    @SerializedName("float_market_capital")
    private double floatMarketCapital;
    /**
     * Share counts are long because totals above Integer.MAX_VALUE, about 2.1 billion, would
     * overflow an int.
     */
    @SerializedName("total_shares")
    private long totalShares;
    @SerializedName("float_shares")
    private long floatShares;
    /** Trailing price to earnings; the getter gives it as text. */
    public Double pe_ttm;
    /**
     * From here the valuation ratios are boxed Doubles, so a ratio the list leaves out stays null;
     * pb, ps, pcf and the rest need a null check before unboxing.
     */
    @SerializedName("pb_ttm")
    private Double pbTtm;
    private Double pb;
    private Double ps;
    private Double pcf;
    @SerializedName("dividend_yield")
    private Double dividendYield;
    @SerializedName("roe_ttm")
    private Double roeTtm;
    /**
     * Unlike the growth figures next to it, net profit is a primitive and reads 0.0 when absent,
     * so zero profit and a missing value look the same.
     */
    @SerializedName("net_profit")
    private double netProfit;
    @SerializedName("net_profit_cagr")
    private Double netProfitCagr;
    @SerializedName("income_cagr")
    private Double incomeCagr;
    @SerializedName("main_net_inflows")
    private Double mainNetInflows;
    @SerializedName("total_percent")
    private Double totalPercent;
    @SerializedName("first_percent")
    private Double firstPercent;
    private Double premium;
    /**
     * A long count that reads 0 when the list does not send it.
     */
    private long followers;
    /** Listing date, epoch milliseconds. */
    public long issue_date_ts;
    /** Rank value of a hot list. */
    @SerializedName("value")
    private double hotValue;
    /**
     * An int code that this class does not interpret; 0 when absent.
     */
    private int hotType;
    /** New listings: issue price, its range and listing time. */
    private double ipoPrice;
    /**
     * The price range and listing time stay text exactly as received; nothing here parses them.
     */
    private String priceRange;
    private String ipoTime;
    /** Funds: unit net value and growth over one, three and six months and a year. */
    private Double unitNetValue;
    private Double growthRateMonth1;
    private Double growthRateMonth3;
    private Double growthRateMonth6;
    private Double growthRateYear;

    /** Trailing price to earnings as text, "0" when the list left it out. */
    public String getPe_ttm() {
        // A non-null value goes through String.valueOf, which uses Double.toString. So 12.5 gives
        // 12.5, but magnitudes of at least ten million or below 0.001 come out in scientific
        // notation: 12000000.0 gives 1.2E7.
        return pe_ttm == null ? "0" : String.valueOf(pe_ttm);
    }

    public Double getPeTtm() {
        // Returns the raw boxed value, null when absent, for code that must tell a missing ratio
        // from zero or compare numerically.
        return pe_ttm;
    }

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public double getTickSize() {
        return tickSize;
    }

    public void setTickSize(double tickSize) {
        this.tickSize = tickSize;
    }

    public int getLotSize() {
        return lotSize;
    }

    public void setLotSize(int lotSize) {
        this.lotSize = lotSize;
    }

    /**
     * Holds whichever of the percent or percentage keys was bound, or 0.0 if neither was sent.
     */
    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public int getIncrement() {
        return increment;
    }

    public void setIncrement(int increment) {
        this.increment = increment;
    }

    public double getChange() {
        return change;
    }

    public void setChange(double change) {
        this.change = change;
    }

    public double getPercent5m() {
        return percent5m;
    }

    public void setPercent5m(double percent5m) {
        this.percent5m = percent5m;
    }

    public double getCurrentYearPercent() {
        return currentYearPercent;
    }

    public void setCurrentYearPercent(double currentYearPercent) {
        this.currentYearPercent = currentYearPercent;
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

    public double getAmplitude() {
        return amplitude;
    }

    public void setAmplitude(double amplitude) {
        this.amplitude = amplitude;
    }

    public double getTurnoverRate() {
        return turnoverRate;
    }

    public void setTurnoverRate(double turnoverRate) {
        this.turnoverRate = turnoverRate;
    }

    public double getVolumeRatio() {
        return volumeRatio;
    }

    public void setVolumeRatio(double volumeRatio) {
        this.volumeRatio = volumeRatio;
    }

    public double getMarketCapital() {
        return marketCapital;
    }

    public void setMarketCapital(double marketCapital) {
        this.marketCapital = marketCapital;
    }

    public double getFloatMarketCapital() {
        return floatMarketCapital;
    }

    public void setFloatMarketCapital(double floatMarketCapital) {
        this.floatMarketCapital = floatMarketCapital;
    }

    public long getTotalShares() {
        return totalShares;
    }

    public void setTotalShares(long totalShares) {
        this.totalShares = totalShares;
    }

    public long getFloatShares() {
        return floatShares;
    }

    public void setFloatShares(long floatShares) {
        this.floatShares = floatShares;
    }

    public Double getPbTtm() {
        return pbTtm;
    }

    public void setPbTtm(Double pbTtm) {
        this.pbTtm = pbTtm;
    }

    public Double getPb() {
        return pb;
    }

    public void setPb(Double pb) {
        this.pb = pb;
    }

    public Double getPs() {
        return ps;
    }

    public void setPs(Double ps) {
        this.ps = ps;
    }

    public Double getPcf() {
        return pcf;
    }

    public void setPcf(Double pcf) {
        this.pcf = pcf;
    }

    public Double getDividendYield() {
        return dividendYield;
    }

    public void setDividendYield(Double dividendYield) {
        this.dividendYield = dividendYield;
    }

    public Double getRoeTtm() {
        return roeTtm;
    }

    public void setRoeTtm(Double roeTtm) {
        this.roeTtm = roeTtm;
    }

    public double getNetProfit() {
        return netProfit;
    }

    public void setNetProfit(double netProfit) {
        this.netProfit = netProfit;
    }

    public Double getNetProfitCagr() {
        return netProfitCagr;
    }

    public void setNetProfitCagr(Double netProfitCagr) {
        this.netProfitCagr = netProfitCagr;
    }

    public Double getIncomeCagr() {
        return incomeCagr;
    }

    public void setIncomeCagr(Double incomeCagr) {
        this.incomeCagr = incomeCagr;
    }

    public Double getMainNetInflows() {
        return mainNetInflows;
    }

    public void setMainNetInflows(Double mainNetInflows) {
        this.mainNetInflows = mainNetInflows;
    }

    public Double getTotalPercent() {
        return totalPercent;
    }

    public void setTotalPercent(Double totalPercent) {
        this.totalPercent = totalPercent;
    }

    public Double getFirstPercent() {
        return firstPercent;
    }

    public void setFirstPercent(Double firstPercent) {
        this.firstPercent = firstPercent;
    }

    public Double getPremium() {
        return premium;
    }

    public void setPremium(Double premium) {
        this.premium = premium;
    }

    public long getFollowers() {
        return followers;
    }

    public void setFollowers(long followers) {
        this.followers = followers;
    }

    /**
     * Returns the figure bound from the JSON key value. Its 0.0 default cannot be told from a real
     * zero.
     */
    public double getHotValue() {
        return hotValue;
    }

    public void setHotValue(double hotValue) {
        this.hotValue = hotValue;
    }

    public int getHotType() {
        return hotType;
    }

    public void setHotType(int hotType) {
        this.hotType = hotType;
    }

    /**
     * A primitive, so it reads 0.0 for rows without an issue price.
     */
    public double getIpoPrice() {
        return ipoPrice;
    }

    public void setIpoPrice(double ipoPrice) {
        this.ipoPrice = ipoPrice;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public void setPriceRange(String priceRange) {
        this.priceRange = priceRange;
    }

    public String getIpoTime() {
        return ipoTime;
    }

    public void setIpoTime(String ipoTime) {
        this.ipoTime = ipoTime;
    }

    /**
     * Returns null when the key was absent; the growth-rate getters below behave the same way.
     */
    public Double getUnitNetValue() {
        return unitNetValue;
    }

    public void setUnitNetValue(Double unitNetValue) {
        this.unitNetValue = unitNetValue;
    }

    public Double getGrowthRateMonth1() {
        return growthRateMonth1;
    }

    public void setGrowthRateMonth1(Double growthRateMonth1) {
        this.growthRateMonth1 = growthRateMonth1;
    }

    public Double getGrowthRateMonth3() {
        return growthRateMonth3;
    }

    public void setGrowthRateMonth3(Double growthRateMonth3) {
        this.growthRateMonth3 = growthRateMonth3;
    }

    public Double getGrowthRateMonth6() {
        return growthRateMonth6;
    }

    public void setGrowthRateMonth6(Double growthRateMonth6) {
        this.growthRateMonth6 = growthRateMonth6;
    }

    public Double getGrowthRateYear() {
        return growthRateYear;
    }

    public void setGrowthRateYear(Double growthRateYear) {
        this.growthRateYear = growthRateYear;
    }

}

/*
 * Holds a quote from the v4 quote API as Gson-mapped fields behind plain getters and setters, with
 * no logic between them. A field's name, or its SerializedName value, fixes the JSON key, so
 * renaming a field changes what gets read. The class has no explicit constructor, so its implicit
 * no-argument constructor runs and initializers such as type = -1 apply before parsing. Numeric
 * fields the answer lacks stay 0, object fields null and booleans false.
 */
package com.sollenex.temp.stock;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;
import com.sollenex.android.community.model.TimestampDateAdapter;

import java.util.Calendar;
import java.util.Date;

/**
 * Quote of the v4 quote API: the fields of StockQuote under their v4 names, plus the cube fields
 * and the price and history gain of a recommended stock. StockQuote.toV4 fills one from a quote.
 */
public class StockQuoteV4 {

    /**
     * symbol, name, code and exchange are Strings and stay null when absent.
     */
    private String symbol;
    private String name;
    private String code;
    private String exchange;
    /**
     * -1 until the answer or setType supplies a type.
     */
    private int type = -1;
    /**
     * Read from "sub_type"; it is public, so Stock(StockQuoteV4) reads the field directly.
     */
    @SerializedName("sub_type")
    public String subType;
    /**
     * status and flag are ints, 0 when absent.
     */
    private int status;
    private int flag;
    /**
     * current and currentPrice are separate fields; setting one leaves the other unchanged.
     */
    private double current;
    /** Price of a recommended stock, as the recommendation card sends it. */
    private double currentPrice;
    /** Gain since the stock was recommended, in percent. */
    private double historyPercent;
    private double volume;
    /**
     * volume and amount are doubles, 0 when absent.
     */
    private double amount;
    private float percent;
    private double change;
    /**
     * limitUp and limitDown are plain doubles, 0 when absent.
     */
    private double limitUp;
    private double limitDown;
    private double tickSize;
    /**
     * Kept as text, unlike tickSize.
     */
    private String variableTickSize;
    private int lotSize;
    private double marketCapital;
    private double floatMarketCapital;
    /**
     * A String here, while amplitude next to it is a float.
     */
    private String turnoverRate;
    private float amplitude;
    private double lastClose;
    private double currentYearPercent;
    private int marketStatusId;
    private double dividendYield;
    private double ps;
    private double peForecast;
    /**
     * Filled from the key "pe_ttm".
     */
    @SerializedName("pe_ttm")
    private double peTtm;
    private double pb;
    private double pcf;
    private long totalShares;
    private long floatShares;
    private double capitalNetInflows;
    private double mainNetInflows;
    private double followers;
    private double accer;
    private double ptCy;
    private double volumeRatio;
    /**
     * Filled from the key "remain_days".
     */
    @SerializedName("remain_days")
    private int remainDays;
    private String underlyingSymbol;
    /** Pre- and after-market price, change and time. */
    @SerializedName("current_ext")
    private double ppCurrent;
    /**
     * The "_ext" keys fill the pp fields; the percent and change are floats, the price a double
     * and the time a long.
     */
    @SerializedName("percent_ext")
    private float ppPercent;
    @SerializedName("chg_ext")
    private float ppChange;
    @SerializedName("timestamp_ext")
    private long ppTimestamp;
    /** Time of the quote, in the device's zone. */
    private Calendar time;
    /** 1 when the quote is delayed. */
    public int delayed;
    /**
     * The cube fields are filled only when the answer carries them; otherwise they read 0, null or
     * false.
     */
    private double cubeDailyGain;
    private String cubeMarket;
    /**
     * Converted through TimestampDateAdapter instead of Gson's default Date handling.
     */
    @JsonAdapter(TimestampDateAdapter.class)
    private Date cubeClosedAt;
    private boolean cubeBadgesExist;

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Returns 0 both when the answer gives 0 and when it gives no price.
     */
    public double getCurrent() {
        return current;
    }

    /**
     * Sets only current; currentPrice, percent and change are not recomputed.
     */
    public void setCurrent(double current) {
        this.current = current;
    }

    public double getCurrentPrice() {
        return currentPrice;
    }

    public void setCurrentPrice(double currentPrice) {
        this.currentPrice = currentPrice;
    }

    public double getHistoryPercent() {
        return historyPercent;
    }

    public void setHistoryPercent(double historyPercent) {
        this.historyPercent = historyPercent;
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
     * A float, while getChange returns a double.
     */
    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    public double getChange() {
        return change;
    }

    /**
     * Stored as given; nothing here ties it to current or lastClose.
     */
    public void setChange(double change) {
        this.change = change;
    }

    public double getLimitUp() {
        return limitUp;
    }

    public void setLimitUp(double limitUp) {
        this.limitUp = limitUp;
    }

    public double getLimitDown() {
        return limitDown;
    }

    public void setLimitDown(double limitDown) {
        this.limitDown = limitDown;
    }

    public double getTickSize() {
        return tickSize;
    }

    public void setTickSize(double tickSize) {
        this.tickSize = tickSize;
    }

    public String getVariableTickSize() {
        return variableTickSize;
    }

    public void setVariableTickSize(String variableTickSize) {
        this.variableTickSize = variableTickSize;
    }

    /**
     * 0 when the answer has no lot size.
     */
    public int getLotSize() {
        return lotSize;
    }

    public void setLotSize(int lotSize) {
        this.lotSize = lotSize;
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

    /**
     * Returns the stored text, which may be null; nothing is parsed here.
     */
    public String getTurnoverRate() {
        return turnoverRate;
    }

    public void setTurnoverRate(String turnoverRate) {
        this.turnoverRate = turnoverRate;
    }

    public float getAmplitude() {
        return amplitude;
    }

    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
    }

    public double getLastClose() {
        return lastClose;
    }

    public void setLastClose(double lastClose) {
        this.lastClose = lastClose;
    }

    public double getCurrentYearPercent() {
        return currentYearPercent;
    }

    public void setCurrentYearPercent(double currentYearPercent) {
        this.currentYearPercent = currentYearPercent;
    }

    public int getMarketStatusId() {
        return marketStatusId;
    }

    public void setMarketStatusId(int marketStatusId) {
        this.marketStatusId = marketStatusId;
    }

    public double getDividendYield() {
        return dividendYield;
    }

    public void setDividendYield(double dividendYield) {
        this.dividendYield = dividendYield;
    }

    public double getPs() {
        return ps;
    }

    public void setPs(double ps) {
        this.ps = ps;
    }

    public double getPeForecast() {
        return peForecast;
    }

    public void setPeForecast(double peForecast) {
        this.peForecast = peForecast;
    }

    public double getPeTtm() {
        return peTtm;
    }

    public void setPeTtm(double peTtm) {
        this.peTtm = peTtm;
    }

    public double getPb() {
        return pb;
    }

    public void setPb(double pb) {
        this.pb = pb;
    }

    public double getPcf() {
        return pcf;
    }

    public void setPcf(double pcf) {
        this.pcf = pcf;
    }

    /**
     * Share counts are longs, so values beyond the int range fit.
     */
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

    public double getCapitalNetInflows() {
        return capitalNetInflows;
    }

    public void setCapitalNetInflows(double capitalNetInflows) {
        this.capitalNetInflows = capitalNetInflows;
    }

    public double getMainNetInflows() {
        return mainNetInflows;
    }

    public void setMainNetInflows(double mainNetInflows) {
        this.mainNetInflows = mainNetInflows;
    }

    public double getFollowers() {
        return followers;
    }

    public void setFollowers(double followers) {
        this.followers = followers;
    }

    public double getAccer() {
        return accer;
    }

    public void setAccer(double accer) {
        this.accer = accer;
    }

    public double getPtCy() {
        return ptCy;
    }

    public void setPtCy(double ptCy) {
        this.ptCy = ptCy;
    }

    public double getVolumeRatio() {
        return volumeRatio;
    }

    public void setVolumeRatio(double volumeRatio) {
        this.volumeRatio = volumeRatio;
    }

    /**
     * 0 when "remain_days" is absent.
     */
    public int getRemainDays() {
        return remainDays;
    }

    public void setRemainDays(int remainDays) {
        this.remainDays = remainDays;
    }

    public String getUnderlyingSymbol() {
        return underlyingSymbol;
    }

    public void setUnderlyingSymbol(String underlyingSymbol) {
        this.underlyingSymbol = underlyingSymbol;
    }

    /**
     * The pp getters return the "_ext" values, 0 when the answer has none.
     */
    public double getPpCurrent() {
        return ppCurrent;
    }

    /**
     * Setters store values as given; nothing keeps ppPercent and ppChange consistent with
     * ppCurrent.
     */
    public void setPpCurrent(double ppCurrent) {
        this.ppCurrent = ppCurrent;
    }

    public float getPpPercent() {
        return ppPercent;
    }

    public void setPpPercent(float ppPercent) {
        this.ppPercent = ppPercent;
    }

    public float getPpChange() {
        return ppChange;
    }

    public void setPpChange(float ppChange) {
        this.ppChange = ppChange;
    }

    public long getPpTimestamp() {
        return ppTimestamp;
    }

    public void setPpTimestamp(long ppTimestamp) {
        this.ppTimestamp = ppTimestamp;
    }

    /**
     * Null unless setTime ran or the answer held a value Gson could map to a Calendar.
     */
    public Calendar getTime() {
        return time;
    }

    /**
     * Stores the reference, so later changes to the same Calendar show through getTime.
     */
    public void setTime(Calendar time) {
        this.time = time;
    }

    public double getCubeDailyGain() {
        return cubeDailyGain;
    }

    public void setCubeDailyGain(double cubeDailyGain) {
        this.cubeDailyGain = cubeDailyGain;
    }

    public String getCubeMarket() {
        return cubeMarket;
    }

    public void setCubeMarket(String cubeMarket) {
        this.cubeMarket = cubeMarket;
    }

    /**
     * Null when the answer has no cubeClosedAt.
     */
    public Date getCubeClosedAt() {
        return cubeClosedAt;
    }

    /**
     * Stores the reference, as setTime does.
     */
    public void setCubeClosedAt(Date cubeClosedAt) {
        this.cubeClosedAt = cubeClosedAt;
    }

    /**
     * The getter is named with get rather than is; it returns false when the answer left the field
     * out.
     */
    public boolean getCubeBadgesExist() {
        return cubeBadgesExist;
    }

    public void setCubeBadgesExist(boolean cubeBadgesExist) {
        this.cubeBadgesExist = cubeBadgesExist;
    }

}

package com.sollenex.temp.stock;

import com.google.gson.annotations.SerializedName;

/**
 * A quote as one push or one poll delivers it, with the last trade when the message holds one.
 * Fields the message left blank stay null.
 */
public class QuoteSnapshot {

    public String symbol;
    public Long timestamp;
    public Double current;
    public Float percent;
    @SerializedName(alternate = {"change"}, value = "chg") public Double change;
    public Double high;
    public Double low;
    public Double open;
    public Double lastClose;
    public Double volume;
    public Double amount;
    public Double marketCapital;
    public Double floatMarketCapital;
    public Double turnoverRate;
    public Double avgPrice;
    public Double amplitude;
    public Double current_year_percent;
    /** The last trade: its volume, side (buy or sell), level and whether the message holds one. */
    public Double tradeVolume;
    public Integer side;
    public Integer level;
    public Boolean isTrade;
    /** Session of an extended-hours quote: 1 before the open, 3 after the close. */
    public Integer tradeSession;

    /** The quote part as an update; a missing timestamp becomes 0. */
    public QuoteUpdate toQuoteUpdate() {
        QuoteUpdate update = new QuoteUpdate();
        update.symbol = symbol;
        update.timestamp = timestamp == null ? 0L : timestamp;
        update.current = current;
        update.percent = percent;
        update.change = change;
        update.high = high;
        update.low = low;
        update.open = open;
        update.lastClose = lastClose;
        update.volume = volume;
        update.amount = amount;
        update.marketCapital = marketCapital;
        update.floatMarketCapital = floatMarketCapital;
        update.turnoverRate = turnoverRate;
        update.avgPrice = avgPrice;
        update.amplitude = amplitude;
        update.current_year_percent = current_year_percent;
        update.tradeSession = tradeSession;
        return update;
    }
}

package com.sollenex.temp.stock;

/**
 * A change of a quote, from the quote push channel or the quote detail API. Fields the source
 * left out stay null, so an update only touches what it carries.
 */
public class QuoteUpdate {

    public String symbol;
    public long timestamp;
    public Double current;
    public Float percent;
    public Double change;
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
    /** Session of an extended-hours quote: 1 before the open, 3 after the close. */
    public Integer tradeSession;
}

/*
 * Holds one short-sellable stock's quote and margin terms as a flat record. Most figures are
 * primitives that read 0 or false until set, percent is kept as text and chg is a nullable Double.
 * Three long-side values have getters but no setters, so only code that writes the fields directly
 * can fill them.
 */
package com.sollenex.android.stock.model;

/**
 * A stock that can be sold short, with its quote and the short-selling terms (margins and fee rate
 * as fractions, shares available).
 */
public class MarginInfo {

    private String symbol;
    private String name;
    /**
     * An int code that this class does not interpret; it defaults to 0.
     */
    private int type;
    private boolean delay;
    private double current;
    /**
     * Text rather than a number, so it cannot be compared with current or chg without parsing.
     */
    private String percent;
    /**
     * The only boxed quote figure, so it can be null where the others fall back to 0.0; check it
     * before unboxing.
     */
    private Double chg;
    /**
     * Short-side margins and the fee rate are fractions, so 0.5 means half the position's value. A
     * 0.0 cannot be told apart from a value that was never set.
     */
    private double shortMargin;
    private double shortMaintenanceMargin;
    private double shortOvernightMargin;
    private double shortFeeRate;
    private double shortAvailable;
    /**
     * This field and the next two have no setter; their getters return 0.0 unless the field was
     * written some other way.
     */
    private double longInitialMargin;
    private double longMaintenanceMargin;
    private double overnightMargin;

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isDelay() {
        return delay;
    }

    public void setDelay(boolean delay) {
        this.delay = delay;
    }

    public double getCurrent() {
        return current;
    }

    public void setCurrent(double current) {
        this.current = current;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    public Double getChg() {
        return chg;
    }

    public void setChg(Double chg) {
        this.chg = chg;
    }

    public double getShortMargin() {
        return shortMargin;
    }

    public void setShortMargin(double shortMargin) {
        this.shortMargin = shortMargin;
    }

    public double getShortMaintenanceMargin() {
        return shortMaintenanceMargin;
    }

    public void setShortMaintenanceMargin(double shortMaintenanceMargin) {
        this.shortMaintenanceMargin = shortMaintenanceMargin;
    }

    public double getShortOvernightMargin() {
        return shortOvernightMargin;
    }

    public void setShortOvernightMargin(double shortOvernightMargin) {
        this.shortOvernightMargin = shortOvernightMargin;
    }

    public double getShortFeeRate() {
        return shortFeeRate;
    }

    public void setShortFeeRate(double shortFeeRate) {
        this.shortFeeRate = shortFeeRate;
    }

    public double getShortAvailable() {
        return shortAvailable;
    }

    public void setShortAvailable(double shortAvailable) {
        this.shortAvailable = shortAvailable;
    }

    public double getLongInitialMargin() {
        return longInitialMargin;
    }

    public double getLongMaintenanceMargin() {
        return longMaintenanceMargin;
    }

    public double getOvernightMargin() {
        return overnightMargin;
    }

}

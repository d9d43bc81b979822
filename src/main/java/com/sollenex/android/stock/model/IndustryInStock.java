/*
 * One industry a stock belongs to, with its change and the figures of its leading stock, each held
 * in its own field with a plain getter and setter. No field is derived from another, and every
 * numeric field is a primitive double.
 */
package com.sollenex.android.stock.model;

/**
 * The industry a stock belongs to, with the industry's change and its leading stock.
 */
public class IndustryInStock {

    private String code;
    private String name;
    /**
     * Held as text; nothing here interprets it.
     */
    private String indClass;
    /**
     * percent and the leader's figures are primitive doubles that default to 0.0, so unlike
     * IndustryItem, which boxes the same figures, this class cannot mark one as missing.
     */
    private double percent;
    /**
     * The leader is stored as four separate fields with nothing tying them together, so a caller
     * replacing the leader must set all four.
     */
    private String topStockSymbol;
    private String topStockName;
    private double topStockPercent;
    private double topStockCurrent;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIndClass() {
        return indClass;
    }

    public void setIndClass(String indClass) {
        this.indClass = indClass;
    }

    public double getPercent() {
        return percent;
    }

    public void setPercent(double percent) {
        this.percent = percent;
    }

    public String getTopStockSymbol() {
        return topStockSymbol;
    }

    public void setTopStockSymbol(String topStockSymbol) {
        this.topStockSymbol = topStockSymbol;
    }

    public String getTopStockName() {
        return topStockName;
    }

    public void setTopStockName(String topStockName) {
        this.topStockName = topStockName;
    }

    public double getTopStockPercent() {
        return topStockPercent;
    }

    public void setTopStockPercent(double topStockPercent) {
        this.topStockPercent = topStockPercent;
    }

    public double getTopStockCurrent() {
        return topStockCurrent;
    }

    public void setTopStockCurrent(double topStockCurrent) {
        this.topStockCurrent = topStockCurrent;
    }

}

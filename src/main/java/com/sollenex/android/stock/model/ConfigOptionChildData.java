/*
 * Holds one entry of a watch-list configuration feed as private fields behind plain getters and
 * setters, with no logic between them. The strings and boxed numbers may be null; type is the only
 * primitive.
 */
package com.sollenex.android.stock.model;

/**
 * One entry of a watch-list configuration feed: the stock, its price move and the state text
 * ("stareType") with the colour it is shown in.
 */
public class ConfigOptionChildData {

    private String symbol;
    private String name;
    private String text;
    private String stareType;
    /**
     * The colour is kept as text, and this class does not parse it.
     */
    private String color;
    /**
     * Primitive int, so an absent type reads as 0.
     */
    private int type;
    /**
     * Boxed, so a missing price, change or time stays null; callers have to check for null before
     * unboxing, or the unboxing throws a NullPointerException.
     */
    private Double current;
    private Double percent;
    private Long timestamp;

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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStareType() {
        return stareType;
    }

    public void setStareType(String stareType) {
        this.stareType = stareType;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Double getCurrent() {
        return current;
    }

    public void setCurrent(Double current) {
        this.current = current;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

}

/*
 * Holds one stock of the limit lists as flat fields whose getters and setters store and return
 * values unchanged. status is a primitive int, so an unset one reads 0, which is none of the three
 * list codes. The up and down fields come in mirrored pairs, and the two keep flags are primitive
 * booleans that read false when unset.
 */
package com.sollenex.android.stock.model;

/**
 * A stock of the limit-up / limit-down / broken-limit lists. status tells the list: 1 limit up,
 * 2 limit down, 3 broke its limit. Fields keep the JSON names; figures the server may leave out
 * are boxed and sort last.
 */
public class UpDownBreakStockBean {

    private String symbol;
    private String name;
    private int status;
    /**
     * current, chg and percent are boxed, so a stock without a price can carry null. Unboxing one
     * into a double throws NullPointerException.
     */
    private Double current;
    private Double chg;
    private Double percent;
    /** Share of the limit orders still waiting, in percent. */
    private Double seal_percent;
    /** Share of the day the limit stayed open, in percent. */
    private Double open_percent;
    /**
     * The four times are boxed Long values, so an absent time stays null and can't be mistaken for
     * 0. Check for null before unboxing.
     */
    private Long limit_up_time;
    private Long limit_down_time;
    private Long once_limit_up_time;
    private Long once_limit_down_time;
    /**
     * The counts are boxed Integers. Comparing two with == compares the objects, not the numbers,
     * so use equals, or unbox after a null check.
     */
    private Integer once_limit_up_count;
    private Integer once_limit_down_count;
    /**
     * last_limit_up_day is a String, kept apart from the Long times above, so it can't be compared
     * with them without a parse.
     */
    private String last_limit_up_day;
    /** Whether the stock is still at its limit. */
    private boolean keep_limit_up;
    /**
     * keep_limit_down mirrors keep_limit_up for the down side. The two flags are set
     * independently, and nothing here stops both from being true.
     */
    private boolean keep_limit_down;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Double getCurrent() {
        return current;
    }

    public void setCurrent(Double current) {
        this.current = current;
    }

    public Double getChg() {
        return chg;
    }

    public void setChg(Double chg) {
        this.chg = chg;
    }

    public Double getPercent() {
        return percent;
    }

    public void setPercent(Double percent) {
        this.percent = percent;
    }

    public Double getSeal_percent() {
        return seal_percent;
    }

    public void setSeal_percent(Double seal_percent) {
        this.seal_percent = seal_percent;
    }

    public Double getOpen_percent() {
        return open_percent;
    }

    public void setOpen_percent(Double open_percent) {
        this.open_percent = open_percent;
    }

    public Long getLimit_up_time() {
        return limit_up_time;
    }

    public void setLimit_up_time(Long limit_up_time) {
        this.limit_up_time = limit_up_time;
    }

    public Long getLimit_down_time() {
        return limit_down_time;
    }

    public void setLimit_down_time(Long limit_down_time) {
        this.limit_down_time = limit_down_time;
    }

    public Long getOnce_limit_up_time() {
        return once_limit_up_time;
    }

    public void setOnce_limit_up_time(Long once_limit_up_time) {
        this.once_limit_up_time = once_limit_up_time;
    }

    public Long getOnce_limit_down_time() {
        return once_limit_down_time;
    }

    public void setOnce_limit_down_time(Long once_limit_down_time) {
        this.once_limit_down_time = once_limit_down_time;
    }

    public Integer getOnce_limit_up_count() {
        return once_limit_up_count;
    }

    public void setOnce_limit_up_count(Integer once_limit_up_count) {
        this.once_limit_up_count = once_limit_up_count;
    }

    public Integer getOnce_limit_down_count() {
        return once_limit_down_count;
    }

    public void setOnce_limit_down_count(Integer once_limit_down_count) {
        this.once_limit_down_count = once_limit_down_count;
    }

    public String getLast_limit_up_day() {
        return last_limit_up_day;
    }

    public void setLast_limit_up_day(String last_limit_up_day) {
        this.last_limit_up_day = last_limit_up_day;
    }

    /**
     * The boolean getters use the is prefix, as bean naming asks for a primitive boolean.
     */
    public boolean isKeep_limit_up() {
        return keep_limit_up;
    }

    public void setKeep_limit_up(boolean keep_limit_up) {
        this.keep_limit_up = keep_limit_up;
    }

    public boolean isKeep_limit_down() {
        return keep_limit_down;
    }

    public void setKeep_limit_down(boolean keep_limit_down) {
        this.keep_limit_down = keep_limit_down;
    }

}

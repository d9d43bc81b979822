/*
 * Holds one option's moneyness, style, volumn and open_interest as strings, read and written
 * through plain getters and setters.
 */
package com.sollenex.stock.option.model;

/**
 * An option of an option chain. Fields keep the JSON names.
 */
public class OptionSelectInfo {

    /**
     * Each value is a String and stays null until it is set; any number parsing happens outside
     * this class.
     */
    private String moneyness;
    private String style;
    private String volumn;
    private String open_interest;

    public String getMoneyness() {
        return moneyness;
    }

    public void setMoneyness(String moneyness) {
        this.moneyness = moneyness;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getVolumn() {
        return volumn;
    }

    public void setVolumn(String volumn) {
        this.volumn = volumn;
    }

    public String getOpen_interest() {
        return open_interest;
    }

    public void setOpen_interest(String open_interest) {
        this.open_interest = open_interest;
    }

}

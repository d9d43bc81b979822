package com.sollenex.android.stock;

/**
 * The lists of the portfolio's stocks that {@link ConfigOptionalActivity} shows, with their titles.
 */
public enum ConfigOptionEnum {
    CHANGES("自选异动"),
    BIGEVENT("自选大事");

    private final String des;

    ConfigOptionEnum(String des) {
        this.des = des;
    }

    public String getDes() {
        return des;
    }
}

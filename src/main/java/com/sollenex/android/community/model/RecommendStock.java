/*
 * Data holder for a recommended stock's symbol, code, name, icon and follow flag. Every method
 * just reads or writes one field.
 */
package com.sollenex.android.community.model;

/**
 * A stock recommended in a timeline card or a special page, and whether the user follows it.
 */
public class RecommendStock {

    private String symbol;
    private String code;
    private String name;
    private String icon;
    /**
     * The boolean getter is isHasExist, from the is-prefix rule applied to the field name as it
     * stands. It is false when the data omits it.
     */
    private boolean hasExist;

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isHasExist() {
        return hasExist;
    }

    public void setHasExist(boolean hasExist) {
        this.hasExist = hasExist;
    }

}

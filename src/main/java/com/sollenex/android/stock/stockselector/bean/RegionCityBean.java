/*
 * Holds one city's code and name. It is Serializable, so a list of picked cities can come back in
 * an Intent extra and be kept inside an option.
 */
package com.sollenex.android.stock.stockselector.bean;

import java.io.Serializable;

/**
 * A city the stock screener can filter by.
 */
public class RegionCityBean implements Serializable {

    private String code;
    private String city;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

}

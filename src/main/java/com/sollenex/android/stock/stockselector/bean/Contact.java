package com.sollenex.android.stock.stockselector.bean;

import java.io.Serializable;

/**
 * An industry that a screening condition picks: its code and name.
 */
public class Contact implements Serializable {

    private String encode;
    private String name;

    public String getEncode() {
        return encode;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}

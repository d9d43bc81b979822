package com.sollenex.android.stock.stockselector.bean;

/**
 * A contact of the stock screener's address book.
 */
public class Contact {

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

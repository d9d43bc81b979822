/*
 * Holds one string key and its matching string value as public fields.
 */
package com.sollenex.android.stock.fund;

public class KeyValuePair {

    public KeyValuePair(String k, String v) {
        this.value = v;
        key = k;
    }
    public String value;
    public String key;
}

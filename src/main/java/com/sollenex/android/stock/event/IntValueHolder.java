/*
 * Wraps one int in a public, mutable field set by the constructor.
 */
package com.sollenex.android.stock.event;

/**
 * int类型数据传递
 */
public class IntValueHolder {
    public int value;

    public IntValueHolder(int i) {
        this.value = i;
    }
}

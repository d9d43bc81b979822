package com.sollenex.android.common.widget.wheel.adapter;

/**
 * The items of a wheel picker: how many there are and what each one shows.
 */
public interface WheelAdapter {

    int getItemsCount();

    Object getItem(int index);
}

package com.sollenex.android.stock.finance.bean;

/**
 * One line of a financial statement: its title, key in the data and unit.
 */
public class FinanceItem {

    public String title;
    public String key;
    public String unit;

}

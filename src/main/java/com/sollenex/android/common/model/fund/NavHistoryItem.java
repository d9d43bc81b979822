package com.sollenex.android.common.model.fund;

/**
 * A fund's net value on one day and its change. Fields keep the JSON names.
 */
public class NavHistoryItem {

    public String date;
    public String nav;
    public String percentage;

}

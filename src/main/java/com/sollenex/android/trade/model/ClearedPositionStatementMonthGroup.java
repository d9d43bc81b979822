package com.sollenex.android.trade.model;

/**
 * Statements of a closed position in one month.
 */
public class ClearedPositionStatementMonthGroup {

    private String monthDate;

    public String getMonthDate() {
        return monthDate;
    }

    public void setMonthDate(String monthDate) {
        this.monthDate = monthDate;
    }

}

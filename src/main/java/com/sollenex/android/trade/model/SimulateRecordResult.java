/*
 * Holds a simulated account's history as three separate parts: an opening date string, a list of
 * date strings, and a map from a string to its trades. Nothing here checks that the map's keys
 * match the list.
 */
package com.sollenex.android.trade.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simulated account's trade history: the opening date, the months and the trades by month.
 */
public class SimulateRecordResult {

    private String openDate;
    /**
     * Starts empty rather than null, but setDateList may still store null.
     */
    private List<String> dateList = new ArrayList<>();
    private Map<String, List<SimulateTransaction>> transactionMap = new HashMap<>();

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public List<String> getDateList() {
        return dateList;
    }

    public void setDateList(List<String> dateList) {
        this.dateList = dateList;
    }

    /**
     * Returns the stored map itself, so any edits a caller makes show in this object.
     */
    public Map<String, List<SimulateTransaction>> getTransactionMap() {
        return transactionMap;
    }

    public void setTransactionMap(Map<String, List<SimulateTransaction>> transactionMap) {
        this.transactionMap = transactionMap;
    }

}

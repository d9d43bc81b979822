/*
 * Pairs one market name with the positions held in it, kept in an ArrayList, the type
 * SimulateRecordFragment.showPositions takes.
 */
package com.sollenex.android.trade.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions of a simulated account in one market.
 */
public class SimulateMarketPosition {

    private String market;
    /**
     * May be null until set.
     */
    private ArrayList<SimulatePosition> list;

    public String getMarket() {
        return market;
    }

    public void setMarket(String market) {
        this.market = market;
    }

    public ArrayList<SimulatePosition> getList() {
        return list;
    }

    public void setList(ArrayList<SimulatePosition> list) {
        this.list = list;
    }

}

package com.sollenex.android.stock.winnerslist.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The trading days for which a winners list (the exchange's list of top buyers and sellers)
 * exists, in epoch milliseconds.
 */
public class WinnersListBean {

    private ArrayList<Long> dates;

    public ArrayList<Long> getDates() {
        return dates;
    }

    public void setDates(ArrayList<Long> dates) {
        this.dates = dates;
    }

}

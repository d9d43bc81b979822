package com.sollenex.android.trade.model;

import java.util.List;

/**
 * A page of the simulated-trading people ranking.
 */
public class SpGetPeopleRankResponse {

    private List<SpRankWrapper> list;

    public List<SpRankWrapper> getList() {
        return list;
    }

    public void setList(List<SpRankWrapper> list) {
        this.list = list;
    }

    /**
     * A ranked user as a row of the page; it is the rank itself, so the view takes the rows as ranks.
     */
    public static class SpRankWrapper extends SpRank {
    }
}

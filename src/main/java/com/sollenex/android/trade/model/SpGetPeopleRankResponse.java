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
     * A ranked user.
     */
    public static class SpRankWrapper {

        public int rank;
        public SpRank rank_info;
    }
}

/*
 * Caches one PortfolioListFragment per user and portfolio pair, so reopening a portfolio returns
 * the same fragment instance.
 */
package com.sollenex.android.stock.fragment;

import com.sollenex.android.stock.model.Portfolio;

import java.util.HashMap;

/**
 * 用于维护当前账户自选的打开情况的
 */

public class QuoteHolderCache {
    private HashMap<String, PortfolioListFragment> holders;

    public QuoteHolderCache() {
        holders = new HashMap<String, PortfolioListFragment>();
    }

    public PortfolioListFragment getOrCreate(int type, long portfolioId, long accountId, Portfolio portfolio, boolean isWidget, long userId) {
        // The key joins the user and portfolio ids; e.g. user 7 and portfolio 3 give "7_3". On a
        // cache hit the other arguments are ignored.
        String key = userId + "_" + portfolioId;
        PortfolioListFragment holder = holders.get(key);
        if (holder != null) {
            return holder;
        }
        holder = PortfolioListFragment.newInstance(type, accountId, portfolio, isWidget, "",0);
        holders.put(key, holder);
        return holder;
    }

}

package com.sollenex.android.common.userguide.contract;

import com.sollenex.android.community.model.RecommendStock;

import java.util.List;

/**
 * The hot stocks grid of the user guide and what loads it.
 */
public interface HotStocksContract {

    interface IView {
        void showHotStocks(List<RecommendStock> list);
    }
}

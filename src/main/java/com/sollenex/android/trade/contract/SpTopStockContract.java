/*
 * Declares how the top-stocks screen's view and presenter talk to each other. The presenter loads,
 * extends and refreshes the ranking. The view shows two stock lists, a keyed search result for a
 * query, and messages.
 */
package com.sollenex.android.trade.contract;

import com.sollenex.android.base.Presenter;
import com.sollenex.android.trade.model.SpTopStock;

import java.util.List;
import java.util.Map;

public interface SpTopStockContract {
    interface SpTopStockPresenter extends Presenter {
        void loadMoreStocks();

        void refreshRanking();

        void loadTopStocks();
    }

    interface SpTopStockView {
        void showTopStocks(List<SpTopStock> data1, List<SpTopStock> data2);

        void showSearchResult(String query, Map<String, String> data);

        void showMessage(String message);
    }
}

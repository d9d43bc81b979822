/*
 * Shows news statuses on the stock detail page in pages of ten. The first page loads when the page
 * is prepared or first shown. loadData then turns on the adapter's load-more, which requests page
 * + 1 each time. page holds the last page shown: it goes back to 1 when a first page replaces the
 * list, and rises by one after each non-empty load-more result. For derivative quotes, requests
 * use the underlying symbol instead of the quote's own.
 */
package com.sollenex.android.stock.stockdetail.subpage.status;

import android.os.Bundle;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.RequestListener;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

public class NewsStatusFragment extends BaseStatusListFragment {

    /**
     * Last page shown. Load-more asks for the page after it.
     */
    private int page = 1;

    /**
     * Passes the quote and the tab title's value through the arguments under the keys quote and
     * title.
     */
    public static NewsStatusFragment newInstance(StockQuote stockQuote, TabPageController.TabTitle tabTitle) {
        NewsStatusFragment newsStatusFragment = new NewsStatusFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", stockQuote);
        bundle.putString("title", tabTitle.value);
        newsStatusFragment.setArguments(bundle);
        return newsStatusFragment;
    }

    @Override
    public void prepareData() {
        loadNews();
    }

    @Override
    public void onFirstShown() {
        loadNews();
    }

    @Override
    public void loadData() {
        super.loadData();
        // Runs after super.loadData, which creates adapter.
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                ApiManager.prepare();
                ApiManager.getService().loadStockStatuses(getRequestSymbol(), getString(R.string.stock_status_source_param_news), page + 1, 10,
                        new RequestListener<ArrayList<Status>>() {
                            @Override
                            public void onResponse(ArrayList<Status> result) {
                                // A null or empty page ends load-more, and page stays unchanged.
                                if (result == null || result.size() == 0) {
                                    adapter.loadMoreEnd();
                                    return;
                                }
                                adapter.loadMoreComplete();
                                adapter.addData(result);
                                // page moves forward only after the data is added. Example: with
                                // page 1, the request asks for 2, and on success page becomes 2.
                                page++;
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException e) {
                                // On error only the load-more state is cleared, so the next
                                // request asks for the same page again.
                                adapter.loadMoreComplete();
                            }
                        });
                // Tracked each time a request is sent, whatever its result.
                EventTracker.track(createTrackEvent(1600, 126));
            }
        });
    }

    private void loadNews() {
        ApiManager.prepare();
        ApiManager.getService().loadStockStatuses(getRequestSymbol(),
                getString(R.string.stock_status_source_param_news), 1, 10, new RequestListener<ArrayList<Status>>() {
                    @Override
                    public void onResponse(ArrayList<Status> result) {
                        // A null or empty first page ends load-more and does not replace the data
                        // already in the list.
                        if (result == null || result.size() == 0) {
                            adapter.loadMoreEnd();
                            return;
                        }
                        // A non-empty first page replaces the list, and page goes back to 1 so
                        // load-more continues from page 2.
                        adapter.setNewData(result);
                        page = 1;
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException e) {

                    }
                });
    }

    /**
     * Derivative quotes read news for their underlying security. Every other type uses the quote's
     * own symbol.
     */
    private String getRequestSymbol() {
        String originSymbol = stockQuote.symbol;
        String requestSymbol;
        if (StockTypeUtils.isDerivative(stockQuote.type)) {
            // 衍生品的news tab，请求标的证券
            requestSymbol = stockQuote.underlyingSymbol;
        } else {
            requestSymbol = originSymbol;
        }
        return requestSymbol;
    }
}

/*
 * Shows a paged list of research-report statuses fetched with getStatusList, using a fixed source
 * string resource and 30 items per request. isFirstItemHalfVisible fetches page 1 and replaces the
 * adapter contents. prepareData, onFirstShown and pull-to-refresh all call it. The adapter's
 * load-more listener asks for page+1 and appends the reply. The two paths share page and
 * loadGeneration, so a reset to page 1 also cancels the effect of any load-more reply still in
 * flight.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.android.stock.stockdetail.subpage.status.BaseStatusListFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

/**
 * 描述:研报 Fragment.
 *
 */

public class ReportListFragment extends BaseStatusListFragment {

    private SmartRefreshLayout refreshLayout;
    /**
     * Last page held in the adapter. It starts at 1 because the first-page load covers page 1, and
     * load-more asks for page+1; after two successful load-mores it is 3, and the next request
     * asks for page 4.
     */
    private int page =  1;
    /**
     * Bumped each time page 1 replaces the list, so load-more replies requested before that are dropped.
     */
    private int loadGeneration;

    public ReportListFragment() {

    }


    /**
     * Stores the quote as a parcelable and the title's value string in the arguments bundle, under
     * the keys "quote" and "title".
     */
    public static ReportListFragment newInstance(StockQuote quote, TabPageController.TabTitle title) {
        ReportListFragment fragment = new ReportListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putString("title", title.value);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void prepareData() {
        isFirstItemHalfVisible();
    }

    @Override
    public void onFirstShown() {
        isFirstItemHalfVisible();
    }

    @Override
    public void loadData() {
        super.loadData();

        // The first-page callbacks call finishRefresh on this field, so it has to be assigned
        // before a first-page reply arrives.
        refreshLayout = (SmartRefreshLayout) findViewByIdSafe(R.id.smart_refresh_layout);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLoader) {
                // A pull-to-refresh reloads page 1; that request's callback closes the refresh
                // indicator on both success and error.
                isFirstItemHalfVisible();
                TrackEvent event = new TrackEvent(1207, 1);
                event.addProperty("tab","研报");
                EventTracker.track(event);

            }
        });

        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Captured when the request is sent and compared with the field when the reply
                // arrives; if page 1 was reloaded in between, the reply is dropped.
                final int generation = loadGeneration;
                ApiManager.peekInstance().getHttpClient().getStatusList(getString(R.string.status_source_param_report),
                        0, 0, 30,0, page+1, false, 0, new HttpCallback<ArrayList<Status>>() {
                            @Override
                            public void onResponse(ArrayList<Status> statuses) {
                                if (generation != loadGeneration) {
                                    return;
                                }
                                // A null or empty page ends load-more. page is not advanced, so
                                // nothing past the end is requested.
                                if (statuses == null
                                        || statuses.size() == 0) {
                                    adapter.loadMoreEnd();
                                } else {
                                    adapter.loadMoreComplete();
                                    adapter.addData(statuses);
                                    // page moves forward only after a non-empty page has been
                                    // appended.
                                    page++;
                                }
                            }

                            @Override
                            public void onErrorResponse(SNBFClientException exception) {
                                // On failure the spinner is closed and page is left unchanged, so
                                // the next load-more asks for the same page again.
                                adapter.loadMoreComplete();
                            }

                        });

                TrackEvent event = new TrackEvent(1207, 2);
                event.addProperty("tab","研报");
                EventTracker.track(event);
            }

        });

    }

    /**
     * 加载第一页研报
     */
    private void isFirstItemHalfVisible() {
        ApiManager.peekInstance().getHttpClient().getStatusList(getString(R.string.status_source_param_report),
                0, 0, 30,0, 1, false, 0, new HttpCallback<ArrayList<Status>>() {
                    @Override
                    public void onResponse(ArrayList<Status> statuses) {
                        refreshLayout.finishRefresh();
                        if (statuses == null
                                || statuses.size() == 0) {
                            // An empty first page only stops load-more; the current list, page and
                            // loadGeneration stay as they were.
                            adapter.loadMoreEnd();
                        } else {
                            adapter.setNewData(statuses);
                            // Bumping the generation after setNewData makes older load-more
                            // replies drop their rows. Resetting page to 1 makes the next
                            // load-more ask for page 2.
                            loadGeneration++;
                            page = 1;
                        }
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                       refreshLayout.finishRefresh();
                    }

                });

    }

    @Override
    public int getLayoutResId() {
        return R.layout.news_list_fragment;
    }
}

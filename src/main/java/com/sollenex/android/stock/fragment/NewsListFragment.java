/*
 * Lists statuses from the news source in pages of 30, on top of BaseStatusListFragment.
 * prepareData, requestData, reload and pull-to-refresh all go through isFirstItemHalfVisible,
 * which fetches page 1 and replaces the adapter's data. loadData connects the refresh layout and
 * the adapter's load-more listener, which asks for page + 1 and appends. The page field holds the
 * last page loaded and is shared by both paths.
 */
package com.sollenex.android.stock.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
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

public class NewsListFragment extends BaseStatusListFragment {

	/**
	 * This is assigned only in loadData, and the first-page callback calls finishRefresh on it, so
	 * loadData must run before that response arrives.
	 */
	private SmartRefreshLayout refreshLayout;
	private int page=1;
	/**
	 * The quote and title are stored as arguments under "quote" and "title" for the base class to
	 * read.
	 */
	public static NewsListFragment newInstance(StockQuote stockQuote,TabPageController.TabTitle title) {
		NewsListFragment fragment = new NewsListFragment();
		Bundle args = new Bundle();
		args.putParcelable("quote", stockQuote);
		args.putString("title", title.value);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void prepareData() {
		requestData();
	}

	public void requestData() {
		isFirstItemHalfVisible();
	}
	public void reload() {
		isFirstItemHalfVisible();
	}
	@Override
	public void loadData() {
		super.loadData();
		refreshLayout = (SmartRefreshLayout) findViewByIdSafe(R.id.smart_refresh_layout);
		// Pull-to-refresh reloads page 1 and records a tracking event with an empty "tab" value.
		refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout) {
				isFirstItemHalfVisible();
				TrackEvent event = new TrackEvent(1207, 1);
				event.addParam("tab", "");
				EventTracker.track(event);
			}
		});
		adapter.setEnableLoadMore(true);
		adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
			@Override
			public void onLoadMoreRequested() {
				ApiManager.peekInstance();
				// This asks for the page after the last one loaded. page moves forward only on a
				// non-empty success, so a failure followed by another load-more asks for the same
				// page again.
				ApiManager.getHttpClient().getStatusList(getString(R.string.status_source_param_news),0L, 0L, 30, 0L, page + 1, false, 0, new HttpCallback<ArrayList<Status>>() {
					@Override
					public void onSuccess(ArrayList<Status> result) {
						if (result != null &&  result.size()!= 0){
							adapter.loadMoreComplete();
							adapter.addData(result);
							page++;
						}else {
							// An empty or null page ends load-more for the adapter.
							adapter.loadMoreEnd();
						}
					}

					@Override
					public void onFailure(SNBFClientException exception) {
						adapter.loadMoreComplete();
					}
				});
				TrackEvent event = new TrackEvent(1207, 2);
				event.addParam("tab", "");
				EventTracker.track(event);
			}
		});
	}

	private void isFirstItemHalfVisible() {
		ApiManager.peekInstance();
		// This always fetches page 1. A non-empty result replaces all rows and resets page to 1.
		// An empty or null result leaves the old rows and ends load-more.
		ApiManager.getHttpClient().getStatusList(getString(R.string.status_source_param_news), 0L, 0L, 30, 0L, 1, false, 0, new HttpCallback<ArrayList<Status>>() {
			@Override
			public void onSuccess(ArrayList<Status> result) {
				refreshLayout.finishRefresh();
				if (result != null && result.size()!= 0) {
					adapter.setNewData(result);
					page=1;
				}else {
					adapter.loadMoreEnd();
				}
			}

			@Override
			public void onFailure(SNBFClientException exception) {
				// On failure only the refresh indicator is stopped, and the rows and page are
				// kept.
				refreshLayout.finishRefresh();
			}
		});
	}
	@Override
	public int getLayoutResId() {
		return R.layout.news_list_fragment;
	}
}

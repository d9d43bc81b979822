package com.sollenex.android.status.ui.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sollenex.android.common.PagedListLoader;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.status.action.AdStatusCache;

import java.util.ArrayList;

/**
 * Loads a status list page by page into a pull-to-refresh list. Each loaded page first goes
 * through AdStatusCache (the ad a page holds is kept and put back in later pages), then to the
 * screen's callback, which may still change it, then into the adapter: a first page replaces the
 * rows, a next page adds to them. A non-empty page means there may be more, unless the screen
 * says otherwise with setHasMore.
 */
public class StatusListController {

    private final SNBPullToRefreshListView listView;
    private final PagedListLoader.ListDataCallback<Status> callback;
    private final View emptyView;
    private BaseGroupAdapter<Status> adapter;
    private boolean loadMoreEnabled = true;
    private boolean hasMore;
    private boolean loaded;
    private String emptyDesc;
    private HttpRequest<ArrayList<Status>> request;
    // Answers of a request made before the last clear or reset are dropped.
    private int generation;

    public StatusListController(SNBPullToRefreshListView listView, PagedListLoader.ListDataCallback<Status> callback) {
        this(listView, callback, null);
    }

    /**
     * With an empty view, a loaded list without rows shows that view instead of the footer's text.
     */
    public StatusListController(SNBPullToRefreshListView listView, PagedListLoader.ListDataCallback<Status> callback,
                                View emptyView) {
        this.listView = listView;
        this.callback = callback;
        this.emptyView = emptyView;
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(false);
            }
        });
        listView.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(true);
            }
        });
    }

    public void setAdapter(BaseGroupAdapter<Status> adapter) {
        this.adapter = adapter;
        listView.getRefreshableView().setAdapter(adapter);
    }

    public BaseGroupAdapter<Status> getAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return listView.getRefreshableView();
    }

    public void addHeaderView(View header) {
        listView.getRefreshableView().addHeaderView(header);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.getRefreshableView().setOnItemClickListener(listener);
    }

    public void setRefreshEnabled(boolean enabled) {
        listView.setPullToRefreshEnabled(enabled);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        updateFooter();
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        updateFooter();
    }

    /** The text shown when a loaded list has no rows. */
    public void setEmptyDesc(String desc) {
        emptyDesc = desc;
        updateFooter();
    }

    /** Loads the first page. */
    public void startLoading() {
        load(false);
    }

    /** Loads the first page, with the pull header shown when showIndicator. */
    public void loadData(boolean showIndicator) {
        refresh(showIndicator);
    }

    public void refresh(boolean showIndicator) {
        if (showIndicator) {
            listView.setRefreshing();
        } else {
            load(false);
        }
    }

    /** Drops the rows; the paging goes on. */
    public void resetItems() {
        if (adapter != null) {
            adapter.clear();
        }
    }

    /** Drops the rows and the paging, as before the first load; a load under way is dropped. */
    public void reset() {
        generation++;
        if (request != null) {
            request.cancel();
            request = null;
        }
        hasMore = false;
        loaded = false;
        resetItems();
        listView.onRefreshComplete();
        updateFooter();
    }

    public void clearData() {
        reset();
    }

    /** Nothing loaded and nothing asked yet: no footer, no empty view. */
    public void showInitialState() {
        reset();
    }

    private void load(final boolean next) {
        if (request != null || (next && (!hasMore || !loadMoreEnabled))) {
            return;
        }
        final int asked = generation;
        HttpCallback<ArrayList<Status>> result = new HttpCallback<ArrayList<Status>>() {
            @Override
            public void onResponse(ArrayList<Status> response) {
                if (asked == generation) {
                    deliver(response == null ? new ArrayList<Status>() : response, null, next);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                if (asked == generation) {
                    deliver(null, error, next);
                }
            }
        };
        // A marker until the call returns, so that an answer given at once isn't overwritten.
        HttpRequest<ArrayList<Status>> pending = new HttpRequest<>("GET", "");
        request = pending;
        HttpRequest<ArrayList<Status>> made = next ? callback.loadNextPage(result) : callback.loadFirstPage(result);
        if (request == pending) {
            request = made;
        }
        if (made == null) {
            listView.onRefreshComplete();
        }
        updateFooter();
    }

    private void deliver(ArrayList<Status> data, Throwable error, boolean next) {
        request = null;
        listView.onRefreshComplete();
        if (data != null) {
            AdStatusCache.insertAd(listView.getContext(), data);
            hasMore = !data.isEmpty();
        }
        boolean more = hasMore;
        int before = generation;
        callback.onDataLoaded(data, error, next);
        if (data != null) {
            // A screen that reset the list while taking the page keeps the page as its first.
            if (generation != before) {
                hasMore = more;
            }
            loaded = true;
            if (adapter != null) {
                if (next) {
                    adapter.addItems(data);
                } else {
                    adapter.setItems(data);
                }
            }
        }
        updateFooter();
    }

    private void updateFooter() {
        boolean empty = loaded && (adapter == null || adapter.getCount() == 0);
        if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
        if (request != null) {
            listView.showLoading();
        } else if (empty && emptyView == null) {
            listView.showEmpty(emptyDesc, 0);
        } else if (!loaded || empty || !loadMoreEnabled) {
            listView.hideFooter();
        } else if (hasMore) {
            listView.showLoadMore();
        } else {
            listView.showNoMore();
        }
    }
}

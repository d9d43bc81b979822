package com.sollenex.android.common;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a list page by page into a pull-to-refresh list. The first page comes on start, a pull
 * (refresh) or a reload and replaces the rows; the next page comes from the list's "load more"
 * footer and adds rows. A page of pageSize rows or more means there is more, unless the callback
 * says otherwise with setHasMore. Rows go into the adapter when it is a BaseGroupAdapter; the
 * callback hears of every page (rows or error) in onDataLoaded.
 */
public class PagedListLoader<T> {

    /**
     * Makes the two requests and hears the results. Screens name the two requests differently;
     * each implements one name of each pair (loadFirstPage and its aliases, loadNextPage and its
     * aliases), and the loader reaches it through the defaults.
     */
    public interface ListDataCallback<T> {

        /** The first page's request. */
        default HttpRequest<ArrayList<T>> loadFirstPage(HttpCallback<ArrayList<T>> callback) {
            return requestRefresh(callback);
        }

        default HttpRequest<ArrayList<T>> requestRefresh(HttpCallback<ArrayList<T>> callback) {
            return buildFirstPageRequest(callback);
        }

        default HttpRequest<ArrayList<T>> buildFirstPageRequest(HttpCallback<ArrayList<T>> callback) {
            return refresh(callback);
        }

        default HttpRequest<ArrayList<T>> refresh(HttpCallback<ArrayList<T>> callback) {
            return createRefreshRequest(callback);
        }

        default HttpRequest<ArrayList<T>> createRefreshRequest(HttpCallback<ArrayList<T>> callback) {
            return onRefresh(callback);
        }

        /** The last name of the first-page request; a callback without one makes no request. */
        default HttpRequest<ArrayList<T>> onRefresh(HttpCallback<ArrayList<T>> callback) {
            return null;
        }

        /** The next page's request. */
        default HttpRequest<ArrayList<T>> loadNextPage(HttpCallback<ArrayList<T>> callback) {
            return requestLoadMore(callback);
        }

        default HttpRequest<ArrayList<T>> requestLoadMore(HttpCallback<ArrayList<T>> callback) {
            return buildNextPageRequest(callback);
        }

        default HttpRequest<ArrayList<T>> buildNextPageRequest(HttpCallback<ArrayList<T>> callback) {
            return loadMore(callback);
        }

        default HttpRequest<ArrayList<T>> loadMore(HttpCallback<ArrayList<T>> callback) {
            return createLoadMoreRequest(callback);
        }

        default HttpRequest<ArrayList<T>> createLoadMoreRequest(HttpCallback<ArrayList<T>> callback) {
            return onLoadMore(callback);
        }

        default HttpRequest<ArrayList<T>> onLoadMore(HttpCallback<ArrayList<T>> callback) {
            return null;
        }

        /**
         * A page arrived (data, error null) or failed (data null, error set); isLoadMore tells a
         * next page from a first page.
         */
        default void onDataLoaded(ArrayList<T> data, Throwable error, boolean isLoadMore) {
            onResult(data, error, isLoadMore);
        }

        /** The other name of onDataLoaded; a callback implements one of the two. */
        default void onResult(ArrayList<T> data, Throwable error, boolean isLoadMore) {
            onLoadFinished(data, error, false);
        }

        /** A third name: fromCache tells a page read from the cache (the loaders here ask the server). */
        default void onLoadFinished(ArrayList<T> data, Throwable error, boolean fromCache) {
        }
    }

    /** Pages come by "load more" only; pulling doesn't refresh. */
    public static final int MODE_LOAD_MORE = 0;
    /** Pulling refreshes and "load more" adds pages (the default). */
    public static final int MODE_BOTH = 1;

    private final SNBPullToRefreshListView view;
    private final ListDataCallback<T> callback;
    private BaseAdapter adapter;
    private int pageSize = 20;
    private int page;
    private boolean hasMore;
    private boolean loading;
    private boolean loadMoreEnabled = true;
    private boolean emptyViewEnabled = true;
    private String emptyText;
    private int emptyImage;

    public PagedListLoader(SNBPullToRefreshListView view, ListDataCallback<T> callback) {
        this.view = view;
        this.callback = callback;
        view.setOnRefreshListener(new com.sollenex.android.common.widget.ptr.PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load(false);
            }
        });
        view.setOnMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load(true);
            }
        });
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        view.getRefreshableView().setAdapter(adapter);
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public ListView getListView() {
        return view.getRefreshableView();
    }

    public SNBPullToRefreshListView getPullToRefreshView() {
        return view;
    }

    public void addHeaderView(View header) {
        view.getRefreshableView().addHeaderView(header);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        view.getRefreshableView().setOnItemClickListener(listener);
    }

    public void setRefreshEnabled(boolean enabled) {
        view.setPullToRefreshEnabled(enabled);
    }

    public void setMode(int mode) {
        setRefreshEnabled(mode != MODE_LOAD_MORE);
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        updateFooter();
    }

    public void setEmptyViewEnabled(boolean enabled) {
        emptyViewEnabled = enabled;
        updateFooter();
    }

    public void setEmptyText(String text) {
        emptyText = text;
        updateFooter();
    }

    public void setEmptyImage(int drawableRes) {
        emptyImage = drawableRes;
        updateFooter();
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    /** The number of the page loaded last (1 for the first). */
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        updateFooter();
    }

    public int getItemCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    // ---- loading ----

    public void startLoading() {
        load(false);
    }

    public void load() {
        load(false);
    }

    public void loadFirstPage() {
        load(false);
    }

    public void reload() {
        load(false);
    }

    public void loadData() {
        load(false);
    }

    public void refresh() {
        load(false);
    }

    /**
     * Loads the first page again: the first load with the footer's loading row, later ones under
     * the pull header.
     */
    public void loadData(boolean first) {
        refresh(!first);
    }

    /**
     * Loads the first page, with the pull header shown when showIndicator.
     */
    public void refresh(boolean showIndicator) {
        if (showIndicator) {
            view.setRefreshing();
        } else {
            load(false);
        }
    }

    /** Clears the rows and the paging, as before the first load. */
    public void reset() {
        page = 0;
        hasMore = false;
        loading = false;
        if (adapter instanceof BaseGroupAdapter) {
            ((BaseGroupAdapter<?>) adapter).clear();
        }
        updateFooter();
    }

    /** Lets "load more" run again after a page that ended it. */
    public void resetLoadState() {
        loading = false;
        hasMore = true;
        updateFooter();
    }

    /** Ends a next-page load that the screen handled itself. */
    public void finishLoadMore() {
        loading = false;
        updateFooter();
    }

    /**
     * Shows a page that the screen loaded itself, as if the loader had loaded it.
     */
    public void showData(ArrayList<T> data, Throwable error, boolean isLoadMore) {
        deliver(data, error, isLoadMore);
    }

    private void load(final boolean next) {
        if (loading || (next && (!hasMore || !loadMoreEnabled))) {
            return;
        }
        loading = true;
        HttpCallback<ArrayList<T>> result = new HttpCallback<ArrayList<T>>() {
            @Override
            public void onResponse(ArrayList<T> response) {
                deliver(response == null ? new ArrayList<T>() : response, null, next);
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                deliver(null, error, next);
            }

            @Override
            public Type getResultType() {
                // A page is a list of the items that the screen's callback names (T is erased here).
                Type item = itemTypeOf(callback.getClass());
                return item == null ? super.getResultType() : TypeToken.getParameterized(ArrayList.class, item).getType();
            }
        };
        HttpRequest<ArrayList<T>> request = next ? callback.loadNextPage(result) : callback.loadFirstPage(result);
        if (request == null) {
            loading = false;
            view.onRefreshComplete();
            updateFooter();
        } else {
            updateFooter();
        }
    }

    /** The item type that a class binds ListDataCallback's T to, or null. */
    private static Type itemTypeOf(Class<?> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Type implemented : c.getGenericInterfaces()) {
                if (implemented instanceof ParameterizedType
                        && ((ParameterizedType) implemented).getRawType() == ListDataCallback.class) {
                    Type item = ((ParameterizedType) implemented).getActualTypeArguments()[0];
                    return item instanceof Class || item instanceof ParameterizedType ? item : null;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private void deliver(ArrayList<T> data, Throwable error, boolean next) {
        loading = false;
        view.onRefreshComplete();
        if (data != null) {
            page = next ? page + 1 : 1;
            hasMore = data.size() >= pageSize;
            if (adapter instanceof BaseGroupAdapter) {
                BaseGroupAdapter<T> groupAdapter = (BaseGroupAdapter<T>) adapter;
                if (next) {
                    groupAdapter.addItems((List<T>) data);
                } else {
                    groupAdapter.setItems((List<T>) data);
                }
            }
        }
        callback.onDataLoaded(data, error, next);
        updateFooter();
    }

    private void updateFooter() {
        if (loading) {
            view.showLoading();
        } else if (getItemCount() == 0 && page > 0 && emptyViewEnabled) {
            view.showEmpty(emptyText, emptyImage);
        } else if (!loadMoreEnabled || page == 0) {
            view.hideFooter();
        } else if (hasMore) {
            view.showLoadMore();
        } else {
            view.showNoMore();
        }
    }
}

/*
 * Feeds the like screen's paged list loader. The loader calls loadFirstPage or loadNextPage to
 * start a request, then reports the result through onDataLoaded. Only onDataLoaded advances the
 * page counter, and only on success, so a failed load retries the same page.
 */
package com.sollenex.android.community.presenter;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.PagedListLoader;
import com.sollenex.android.community.contract.LikeContract;
import com.sollenex.android.community.model.LikeReceive;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;

import java.util.ArrayList;

/**
 * Loads the likes that the signed-in user received, a page at a time, for the list loader of
 * the like screen; tells the screen when there are none.
 */
public class LikePresenter implements Presenter, PagedListLoader.ListDataCallback<LikeReceive> {

    private static final int PAGE_SIZE = 20;

    private final LikeContract.View view;
    /**
     * The last page loaded successfully, 1-based. It advances only in onDataLoaded after a
     * successful load-more.
     */
    private int page = 1;

    public LikePresenter(LikeContract.View view) {
        this.view = view;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public HttpRequest<ArrayList<LikeReceive>> loadFirstPage(HttpCallback<ArrayList<LikeReceive>> callback) {
        // A refresh starts over at page 1. A later load-more then asks for page 2.
        page = 1;
        return ApiManager.getHttpClient().getReceivedLikes(page, PAGE_SIZE, callback);
    }

    @Override
    public HttpRequest<ArrayList<LikeReceive>> loadNextPage(HttpCallback<ArrayList<LikeReceive>> callback) {
        // Asks for the page after the last one loaded without changing the counter. With page 3
        // loaded, this requests 4, and page becomes 4 only once that data arrives.
        return ApiManager.getHttpClient().getReceivedLikes(page + 1, PAGE_SIZE, callback);
    }

    @Override
    public void onDataLoaded(ArrayList<LikeReceive> data, Throwable error, boolean isLoadMore) {
        // A null list means the request failed. The error is shown, and the page counter stays put
        // so the next attempt asks for the same page.
        if (data == null) {
            ToastUtils.showError(error);
            return;
        }
        if (isLoadMore) {
            // Advances even when the returned page is empty.
            page++;
        } else if (data.isEmpty()) {
            view.showEmptyView();
        }
    }
}

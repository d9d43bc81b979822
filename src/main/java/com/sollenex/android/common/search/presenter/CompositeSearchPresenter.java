/*
 * Runs the composite search for a fragment and reports the outcome back to it. search shows the
 * loading state when needed and calls requestSearch, which wraps the HTTP search in an Observable
 * tied to the fragment. The result is observed on the Android main thread. The fragment then gets
 * the SearchInfo, or null on error, with the caller's append and silent flags, and a timing event
 * is tracked for search tab "1". start and stop do nothing.
 */
package com.sollenex.android.common.search.presenter;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.common.model.SearchInfo;
import com.sollenex.android.common.search.CompositeSearchFragment;
import com.sollenex.android.common.search.contract.SearchBaseView;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.Observer;

public class CompositeSearchPresenter implements SearchBaseView{
    private CompositeSearchFragment fragment;
    private String keyword;

    public CompositeSearchPresenter(CompositeSearchFragment fragment, String keyword){
        this.fragment = fragment;
        this.keyword = keyword;
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {

    }

    /**
     * Only a call with both append and silent false shows the loading state; paging or silent
     * refreshes keep the current view.
     */
    public void search(final String keyword, int page, int pageSize, String sort, final boolean append, final boolean silent){
        // Kept in a final local so the anonymous observer can read it, giving each call its own
        // timing.
        final long startTime = System.currentTimeMillis();
        if (!append && !silent) fragment.showLoading();
        // Observing on the main thread lets the observer touch the fragment's views directly.
        requestSearch(keyword, page, pageSize, sort).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SearchInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failure reaches the fragment as a null result with the same flags, without
                // showContentView and without a tracking event.
                fragment.onSearchResult(null, append, silent);
            }

            @Override
            public void onNext(SearchInfo searchInfo) {
                fragment.showContentView();
                fragment.onSearchResult(searchInfo, append, silent);
                // Duration is milliseconds from the call to delivery, e.g. start at 1000 and
                // delivery at 1350 sends "350".
                TrackEvent trackEvent = new TrackEvent(2200, 11);
                trackEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - startTime));
                trackEvent.addProperty("search_tab_id", "1");
                EventTracker.track(trackEvent);
            }
        });
    }

    public Observable<SearchInfo> requestSearch(String keyword, int page, int pageSize, String sort) {
        ObservableCallback<SearchInfo> callback = new ObservableCallback<>(fragment);
        // The search type 1 goes right after the keyword; in this client's argument order, sort
        // comes before page and pageSize.
        ApiManager.getHttpClient().search(keyword, 1, sort, page, pageSize, callback);
        return callback.asObservable(fragment);
    }
}

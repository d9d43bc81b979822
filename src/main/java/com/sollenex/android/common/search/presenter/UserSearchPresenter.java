/*
 * Loads user search results page by page for the user tab. start requests page 1 of 20 for the
 * constructor's keyword. Responses go to the view with the keyword and append flag, and each
 * response is tracked as search tab "4". Unlike the stock and cube presenters, there is no
 * history, so an empty keyword does nothing.
 */
package com.sollenex.android.common.search.presenter;

import android.text.TextUtils;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.common.model.SearchInfo;
import com.sollenex.android.common.search.contract.UserContract;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

public class UserSearchPresenter implements UserContract.UserView{
    private UserContract.UserListCallback view;
    private String keyword;
    /**
     * Shared by every call, so overlapping searches are timed from the most recent one.
     */
    private long startTime;

    public UserSearchPresenter(UserContract.UserListCallback view, String keyword){
        this.view = view;
        this.keyword = keyword;
    }

    @Override
    public void start() {
        loadUsers(keyword, 1 , 20, false);
    }

    @Override
    public void loadUsers(final String keyword, int page, int pageSize, final boolean append) {
        // Logged before the empty check, so skipped searches also appear in the debug log.
        Logger.INSTANCE.d("doSearch keyword = " + keyword + " page = " + page);
        if (TextUtils.isEmpty(keyword)){
            return;
        }
        startTime = System.currentTimeMillis();
        ApiManager.peekInstance();
        // Search type 3 with sort "1"; page and pageSize follow in this client's argument order.
        ApiManager.getHttpClient().search(keyword, 3, "1", page, pageSize, new HttpCallback<SearchInfo>(){
            @Override
            public void onResponse(SearchInfo searchInfo) {
                // The list is forwarded only when SearchInfo is non-null, while the duration event
                // is sent either way.
                if (searchInfo != null) view.onUsersLoaded(keyword, searchInfo.getUserList(), append);
                TrackEvent trackEvent = new TrackEvent(2200, 11);
                trackEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - startTime));
                trackEvent.addProperty("search_tab_id", "4");
                EventTracker.track(trackEvent);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // Errors become a null list for the same keyword and append flag, with no tracking
                // event.
                view.onUsersLoaded(keyword, null, append);
            }
        });
    }

    @Override
    public void stop() {

    }
}

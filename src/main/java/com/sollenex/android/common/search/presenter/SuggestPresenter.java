/*
 * Fetches search suggestions for a keyword and passes them to the view. start runs suggest for the
 * constructor's keyword. Each request asks for 10 suggestions through a callback bound to the
 * view, so the view must also be an AliveCheck.
 */
package com.sollenex.android.common.search.presenter;

import android.text.TextUtils;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.search.contract.SuggestContract;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;

public class SuggestPresenter implements SuggestContract.SuggestView{

    private SuggestContract.SuggestListCallback view;
    private String keyword;

    public SuggestPresenter(SuggestContract.SuggestListCallback view, String keyword) {
        this.view = view;
        this.keyword = keyword;
    }

    @Override
    public void start() {
        suggest(keyword);
    }

    @Override
    public void stop() {

    }

    public void suggest(final String keyword){
        // An empty keyword sends no request and calls no view method, so earlier suggestions stay
        // as they are.
        if (TextUtils.isEmpty(keyword)){
            return;
        }
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getSearchSuggestions(keyword, 10, new ClientCallback<ArrayList<String>>((AliveCheck) view){
            @Override
            public void onErrorResponse(SNBFClientException e) {
                // A failure is reported as an empty list rather than null. The keyword is echoed
                // with it so the view can match the answer to its query.
                view.onSuggestionsLoaded(keyword, new ArrayList<String>());
            }

            @Override
            public void onResponse(ArrayList<String> suggestions) {
                view.onSuggestionsLoaded(keyword, suggestions);
            }

        });
    }
}

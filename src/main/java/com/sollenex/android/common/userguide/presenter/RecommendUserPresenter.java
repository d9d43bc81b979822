/*
 * Loads recommended users for the stock symbols given at creation and hands them to the view, then
 * follows the chosen user ids in one request and closes the page. Both requests report inactive
 * after stop through isActive; stop doesn't cancel them.
 */
package com.sollenex.android.common.userguide.presenter;

import android.text.TextUtils;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.userguide.RecommendUserByStock;
import com.sollenex.android.common.userguide.contract.RecommendUserContract;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.model.ApiResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the users who write about the imported stocks (by the stocks' symbols, comma-separated)
 * and follows the ones the user kept selected.
 */
public class RecommendUserPresenter implements RecommendUserContract.IPresenter {

    private final RecommendUserContract.IView view;
    private final String stockIds;
    private boolean stopped;

    public RecommendUserPresenter(RecommendUserContract.IView view, String stockIds) {
        this.view = view;
        this.stockIds = stockIds;
    }

    @Override
    public void start() {
        // With no symbols, no request is made and the view gets no onRecommendUsersLoaded call.
        if (TextUtils.isEmpty(stockIds)) {
            return;
        }
        ApiManager.getHttpClient().getRecommendUsersByStocks(stockIds, new HttpCallback<ArrayList<RecommendUserByStock>>() {
            @Override
            public void onSuccess(ArrayList<RecommendUserByStock> groups) {
                view.onRecommendUsersLoaded(groups);
            }

            @Override
            public void onFailure(SNBFClientException error) {
                ToastUtils.showError(error);
                // The view is still called, with null, so it learns the load ended.
                view.onRecommendUsersLoaded(null);
            }

            @Override
            public boolean isActive() {
                return !stopped;
            }
        });
    }

    @Override
    public void stop() {
        // Only sets the flag; a request already sent isn't cancelled.
        stopped = true;
    }

    @Override
    public void close() {
        view.closePage();
    }

    @Override
    public void followUsers(List<Long> userIds) {
        // Nobody selected: nothing to follow.
        if (userIds == null || userIds.isEmpty()) {
            view.closePage();
            return;
        }
        // The ids go as one comma-joined text: [12, 34] becomes "12,34".
        ApiManager.getHttpClient().followUsers(TextUtils.join(",", userIds), new HttpCallback<ApiResult>() {
            @Override
            public void onSuccess(ApiResult result) {
                view.closePage();
            }

            @Override
            public void onFailure(SNBFClientException error) {
                // On failure only the toast shows; the page stays open.
                ToastUtils.showError(error);
            }

            @Override
            public boolean isActive() {
                return !stopped;
            }
        });
    }
}

/*
 * Requests the guide's stocks on start and passes the result to the view; errors go to a toast.
 * stop marks the presenter inactive through isActive and cancels the pending request.
 */
package com.sollenex.android.common.userguide.presenter;

import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.userguide.contract.HotStocksContract;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;

/**
 * Loads the stocks that the guide offers to follow and hands them to the grid.
 */
public class HotStocksPresenter implements Presenter {

    private final HotStocksContract.IView view;
    private HttpRequest<ArrayList<RecommendStock>> request;
    private boolean stopped;

    public HotStocksPresenter(HotStocksContract.IView view) {
        this.view = view;
    }

    @Override
    public void start() {
        // The request is kept so stop can cancel it.
        request = ApiManager.getHttpClient().getGuideInterestStocks(new HttpCallback<ArrayList<RecommendStock>>() {
            @Override
            public void onSuccess(ArrayList<RecommendStock> stocks) {
                view.showHotStocks(stocks);
            }

            @Override
            public void onFailure(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            @Override
            public boolean isActive() {
                // The flag is never reset, so after stop this stays false even if start runs
                // again.
                return !stopped;
            }
        });
    }

    @Override
    public void stop() {
        stopped = true;
        // The null check covers stop before start; clearing the field makes a second stop only set
        // the flag.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}

/*
 * Sends stock orders and account queries for the live order screen and reports the results to an
 * OrderView. Bank balance, fund info and trade status each go out as one asynchronous request
 * whose callback updates the view. submitOrder packs its inputs into an OrderParams and either
 * sends it at once or runs TradeHelper verification first. A submit that fails with an error
 * TradeHelper treats as retryable goes back through verification, whose confirm resends the same
 * params, so one order can go out several times until it succeeds, fails another way, or the user
 * cancels. The view must also be a BaseFragment, because every request casts it to one.
 */
package com.sollenex.android.trade.live;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.http.AdApi;
import com.sollenex.android.base.util.ErrorDialogHelper;
import com.sollenex.android.base.util.NumberUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeHelper;
import com.sollenex.android.trade.contract.TradeOrderContract;
import com.sollenex.android.trade.model.AccountFundInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;

import java.util.List;

/**
 * Holds a single account for its whole life, and all requests use that account's tid and aid.
 */
public class OrderSubmitPresenter implements TradeOrderContract.OrderPresenter {
    private TradeOrderContract.OrderView view = null;
    private TradeAccount account;

    public OrderSubmitPresenter(TradeOrderContract.OrderView view, TradeAccount account) {
        this.view = view;
        this.account = account;
    }

    /**
     * Empty, because no request runs until one of the query or submit methods is called.
     */
    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void queryBankBalance(String tradeAuthToken, String password) {
        AdApi adApi = ApiManager.getHttpClient();
        try {
            // The cast makes the view a BaseFragment for the callback. If the view is not one, the
            // ClassCastException lands in the catch below and is shown as a toast.
            adApi.getBankBalance(account.getTid(), account.getAid(), tradeAuthToken, password, new ClientCallback<JsonObject>((BaseFragment) view) {
                @Override
                public void onSuccess(JsonObject data) {
                    // When the response has no bank_balance key, the view is left unchanged and no
                    // error is shown.
                    if (data.has("bank_balance")) {
                        double bankBalance = JsonUtils.getDouble(data, "bank_balance");
                        String text =  String.format("", bankBalance);
                        view.showBankBalance(text);
                    }
                }

                @Override
                public void onError(SNBFClientException e) {
                    ToastUtils.showError(e);
                }
            });
        } catch (Exception e) {
            ToastUtils.showError(e);
        }
    }

    @Override
    public void queryFundInfo() {
        // Unlike queryBankBalance, this has no try block, so an exception thrown while starting
        // the request, such as a failed cast, reaches the caller.
        ApiManager.getHttpClient().getFundInfo(account.getAid(), account.getTid(),
                new ClientCallback<List<AccountFundInfo>>((BaseFragment) view) {
            @Override
            public void onSuccess(List<AccountFundInfo> data) {
                // A null or empty list, or a null first entry, ends quietly without updating the
                // view. Only the first entry is read.
                if (data == null || data.size() <= 0 || data.get(0) == null) {
                    return;
                }
                AccountFundInfo ok = data.get(0);
                double available = NumberUtils.normalize(ok.getFetchBalance());
                view.showAvailableFund(String.format("", available));
            }

            @Override
            public void onError(SNBFClientException e) {
                // Show error
                if (!(e instanceof SNBFApiError) || !TradeHelper.isRetryableError(((SNBFApiError) e).getErrorCode())) {
                    ToastUtils.showError(e);
                }
            }
        });
    }

    @Override
    public void queryTradeStatus() {
        ApiManager.getHttpClient().getTradeStatus(account.getTid(), account.getAid(),
                new ClientCallback<JsonObject>((BaseFragment) view) {
            @Override
            public void onSuccess(JsonObject data) {
                if (data.has("status")) {
                    String status = data.get("status").getAsString();
                    // Only status "1" updates the view. A missing key or any other value does
                    // nothing, so the view is never told that trading is unavailable.
                    if ("1".equals(status)) {
                        view.showTradeAvailable();
                    }
                }
            }

            @Override
            public void onError(SNBFClientException e) {
                // Show error
                if (!(e instanceof SNBFApiError) || !TradeHelper.isRetryableError(((SNBFApiError) e).getErrorCode())) {
                    ToastUtils.showError(e);
                }
            }
        });
    }

    @Override
    public void submitOrder(String symbol, double price, String priceType, String tradeAction, String quantity) {
        OrderParams params = new OrderParams();
        params.stockCode = symbol;
        params.price = price;
        params.priceType = priceType;
        params.direction = tradeAction;
        params.quantity = quantity;
        // The return keeps the order from being sent twice. When verification is needed, the
        // request goes out only from verifyThenSubmit's confirm callback, and the empty error code
        // marks this as a check before submitting rather than after an error.
        if (TradeHelper.isVerificationNeeded(((BaseFragment) view).getActivity(), account)) {
            verifyThenSubmit("", account, params);
            return;
        }
        submitOrderRequest(params);
    }

    /**
     * Keeps one order's inputs together so that a resubmit after verification sends exactly the
     * same values.
     */
    private static class OrderParams {
        String stockCode;
        double price;
        String priceType;
        String direction;
        String quantity;
    }

    private void submitOrderRequest(final OrderParams params) {
        try {
            // Loading is shown before anything else in the try, and the success, error and
            // exception paths each hide it again.
            view.showLoading();
            // The write token is looked up for this account's aid on every attempt. An exception
            // thrown here or while building the request is caught below and reported as a failed
            // submit.
            String writeToken = LoginRouter.getInstance().getTokenInfo(account.getAid()).getWriteToken();
            ApiManager.getHttpClient().submitOrder(
                    account.getTid(),
                    account.getAid(), params.stockCode, params.quantity,
                    params.price, params.priceType, params.direction,
                    writeToken,
                    new ClientCallback<JsonArray>((BaseFragment) view) {
                        @Override
                        public void onSuccess(JsonArray data) {
                            view.hideLoading();
                            view.showSubmitResult(true);
                        }

                        @Override
                        public void onError(SNBFClientException e) {
                            view.hideLoading();
                            // Failure is reported before the retry check, so a retryable error
                            // shows false and can then be followed by true if the resubmit after
                            // verification succeeds.
                            view.showSubmitResult(false);
                            // Show error
                            if (e instanceof SNBFApiError && TradeHelper.isRetryableError(((SNBFApiError) e).getErrorCode())) {
                                // The server's error code goes to verification, and confirming
                                // there calls submitOrderRequest again with the same params.
                                verifyThenSubmit(((SNBFApiError) e).getErrorCode(), account, params);
                            } else {
                                ErrorDialogHelper.showError(e, ((BaseFragment) view).getActivity());
                            }
                        }
                    });
        } catch (Exception e) {
            view.hideLoading();
            view.showSubmitResult(false);
            ToastUtils.showError(e);
        }
    }

    /**
     * The account parameter shadows the field, and both callers pass the field.
     */
    private void verifyThenSubmit(String errorCode, TradeAccount account, final OrderParams params) {
        TradeHelper.verify(errorCode, account,
                (AppBaseActivity) ((BaseFragment) view).getActivity(),
                new TradeHelper.TradeActionCallback() {
                    @Override
                    public void onConfirm() {
                        submitOrderRequest(params);
                    }

                    @Override
                    public void onCancel() {
                        // A cancel reports a failed submit. Without this, a cancel after a
                        // retryable error would already have shown false, but a cancel before the
                        // first attempt would leave the view with no result at all.
                        view.showSubmitResult(false);
                    }
                })
                .start();
    }

}

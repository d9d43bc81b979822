/*
 * Drives one stock order from fee lookup through confirmation, account verification and placement,
 * then an optional cancel and a stock follow. Each step is a message code handled in
 * handleMessage, and each step's observable, once it emits, posts the next code to the same
 * handler. setOrderParams must be called before start, because every step reads the fields it
 * stores. Results reach other components as TradeEvents.OrderStatusEvent posts on EventBus. Errors
 * from placement go through handleError, which can send the flow back to verification with a
 * replaced account.
 */
package com.sollenex.android.trade;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.SilentSubscriber;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.http.AdApi;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.HandlerCallback;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.event.FollowInfoHolder;
import com.sollenex.android.stock.model.StockFollowInfo;
import com.sollenex.android.trade.fragment.AccountSwitchFragment;
import com.sollenex.android.trade.model.OrderSheet;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.model.TradeFee;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;
import com.sollenex.common.StockTypeUtils;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class OrderSubmitPresenter implements HandlerCallback {

    /**
     * The fragment that hosts the dialogs and supplies strings, context and activity; it is also
     * the owner passed to every ClientCallback. It stays null until setOrderParams runs.
     */
    private BaseFragment view = null;

    private TradeAccount account = null;
    /**
     * Optional. When it is null, the confirm text has no extra account line and HK Connect orders
     * are sent with an empty id and an empty exchange.
     */
    private TradeAccount.HKTradeableAccount hkAccount = null;
    private TradableStockInfo tradableStock = null;
    private String side;
    private String priceType;
    private double price;
    private int quantity;
    /**
     * Only shown in the confirm text; the order requests send price and quantity, not this value.
     */
    private double amount;
    /**
     * Created in the constructor with this presenter as its callback, so every step posted to it
     * is dispatched back into handleMessage.
     */
    private WeakHandler messageHandler = null;

    /**
     * Static, so it is shared by all presenter instances. While any confirm dialog is open,
     * confirmDialog in every other instance emits false without showing a dialog.
     */
    private static boolean dialogShowing;

    /**
     * When non-null, a successfully placed order is followed by a cancel of the returned xoid
     * (case 6) instead of going straight to the follow step.
     */
    private String xoid;
    /**
     * True suppresses the follow request in case 7.
     */
    private boolean skipFollow;

    public OrderSubmitPresenter() {
        messageHandler = new WeakHandler<>(this);
    }

    /**
     * Stores the order inputs without checking them. Calling it again replaces all of them, so one
     * presenter can be reused for another order.
     */
    public void setOrderParams(BaseFragment view,
                               TradeAccount account,
                               TradableStockInfo stock,
                               String side,
                               String priceType,
                               double price,
                               int quantity,
                               double amount,
                               boolean skipFollow,
                               TradeAccount.HKTradeableAccount hkAccount) {
        this.view = view;

        this.account = account;
        this.tradableStock = stock;
        this.side = side;
        this.priceType = priceType;
        this.price = price;
        this.quantity = quantity;
        this.amount = amount;
        this.skipFollow = skipFollow;
        this.hkAccount = hkAccount;
    }

    /**
     * For a fee-free exchange type it skips the fee request and goes straight to confirmation with
     * commission 0.0, which buildConfirmMessage renders with no commission line. Otherwise case 1
     * fetches the fee first.
     */
    public void start() {

        if (StockTypeUtils.isFeeFree(tradableStock.getTrade().getEtype())) {
            Message msg = new Message();

            msg.what = 3;
            msg.obj = buildConfirmMessage(0.0);
            messageHandler.sendMessage(msg);
        } else {
            messageHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void handleMessage(Message message) {
        // Codes used here: 1 fetches the fee, 3 confirms, 4 verifies the account with an error
        // code in obj, 5 places the order, 6 cancels it, and 7 follows the stock.
        switch (message.what) {
            case 1:
                // The progress dialog shown here is dismissed at the start of case 3, so it covers
                // the fee request.
                view.showRequestingDialog();
                calculateFee().subscribe(new SilentSubscriber<TradeFee>() {
                    @Override
                    public void onNext(TradeFee fee) {
                        // Unsubscribing after the first value stops any further emission from the
                        // same callback from reaching this step again.
                        unsubscribe();
                        // calculateFee turns request errors into a null fee, so a failed lookup
                        // leaves commission at 0 and the confirm text omits the commission line.
                        double commission = 0.0;
                        if (fee != null) {
                            commission = fee.getCalculateAmount();
                        }

                        Message msg = new Message();

                        msg.what = 3;
                        msg.obj = buildConfirmMessage(commission);
                        messageHandler.sendMessage(msg);

                    }
                });

                break;
            case 3:
                view.dismissDialog();
                confirmDialog((String) message.obj).subscribe(new SilentSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean confirm) {
                        unsubscribe();
                        EventTracker.track(1517, 18);

                        if (confirm) {
                            // If a trade session already exists for the account's aid, the flow
                            // goes straight to placement and posts status 5. Otherwise
                            // verification runs with "70005" as its code and status 6 is posted.
                            if (LoginRouter.getInstance().getTradeSession(account.getAid()) != null) {
                                messageHandler.sendEmptyMessage(5);
                                EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(5));
                            } else {
                                Message msg = new Message();

                                msg.what = 4;
                                msg.obj = "70005";
                                messageHandler.sendMessage(msg);
                                EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(6));
                            }
                        } else {
                            // Reached when the user presses the left button, or when no dialog
                            // could be shown.
                            EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(0));
                        }
                    }
                });

                break;
            case 4:
                // obj holds either "70005" from case 3 or the error code that handleError passes
                // on.
                verifyAccount((String) message.obj).subscribe(new SilentSubscriber<Boolean>() {

                    @Override
                    public void onNext(Boolean verify) {
                        unsubscribe();
                        if (verify) {
                            messageHandler.sendEmptyMessage(5);
                            EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(5));
                        } else {
                            EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(0));
                        }
                    }
                });
                break;
            case 5:
                // test stays false unless the message carries a Boolean. When true, placeOrder
                // swaps the symbol and exchange of a non-HK-Connect order for fixed values.
                boolean test = false;
                if(message.obj != null) {
                    test = (Boolean) message.obj;
                }

                if(message.obj != null) {
                    test = (Boolean) message.obj;
                }

                SilentSubscriber<OrderSheet> subscriber = new SilentSubscriber<OrderSheet>() {
                    @Override
                    public void onNext(OrderSheet result) {
                        unsubscribe();

                        // placeOrder emits null for an empty result list; that case and a missing
                        // order id both post status 4 and skip the follow step.
                        if (result == null || result.getOrderId() == null) {
                            EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(4));
                        } else {
                            // With xoid set, the new order's xoid is handed to case 6 to be
                            // cancelled. Without it, status 2 is posted and the follow step runs.
                            if (xoid != null) {

                                Message msg = new Message();
                                msg.what = 6;
                                msg.obj = result.getXoid();

                                messageHandler.sendMessage(msg);

                            } else {
                                EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(2));
                                messageHandler.sendEmptyMessage(7);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        unsubscribe();
                        handleError(e);
                    }
                };

                placeOrder(test).subscribe(subscriber);
                break;
            case 6:
                // obj is the xoid of the order just placed.
                cancelOrder((String) message.obj).subscribe(new SilentSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        unsubscribe();

                        // cancelOrder emits true for both a response and an error, so this branch
                        // runs after any reply from the cancel request.
                        if (success) {
                            EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(2));
                            messageHandler.sendEmptyMessage(7);
                        }
                    }
                });
                break;
            case 7:
                // The follow request runs only for buys, for stocks whose type is not 17, and when
                // skipFollow is false.
                if (!"BUY".equals(side) || tradableStock.getStock().getType() == 17 || skipFollow) {
                    return;
                }

                checkFollowStock().subscribe(new SilentSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean follow) {
                        unsubscribe();
                        // A false result (failed request or unsuccessful ApiResult) posts nothing.
                        // The symbol falls back to "" when any part of the chain is missing.
                        if (follow) {
                            StockFollowInfo followInfo = new StockFollowInfo();
                            followInfo.isFollowing = true;
                            String symbol = (tradableStock == null
                                    || tradableStock.getStock() == null || TextUtils.isEmpty(tradableStock.getStock().getSymbol())) ? "" : tradableStock.getStock().getSymbol();

                            EventBus.getDefault().post(new FollowInfoHolder(followInfo, symbol));
                        }
                    }
                });

        }
    }

    /**
     * Wraps the fee request as an observable that emits exactly one value per subscription: the
     * fee on success, or null on error, so the flow always reaches confirmation.
     */
    private rx.Observable<TradeFee> calculateFee() {
        return rx.Observable.create(new rx.Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                final Subscriber<? super TradeFee> subscriber = (Subscriber) o;

                ApiManager.peekInstance().getHttpClient().getTradeFee(account.getTid(),
                        price,
                        quantity,
                        side,
                        tradableStock.getStock().getSymbol(), new ClientCallback<TradeFee>(view) {
                            @Override
                            public void onResponse(TradeFee tradeFee) {
                                subscriber.onNext(tradeFee);
                            }

                            @Override
                            public void onError(SNBFClientException error) {
                                subscriber.onNext(null);
                            }
                        });
            }
        });
    }

    /**
     * Builds the multi-line confirm text: the broker name and real account id, an optional HK
     * account line, then stock, price, quantity and amount, then the commission line. Going
     * through String.valueOf and then BigDecimal.toPlainString avoids exponent notation. For
     * example, amount 1.0E7 becomes "1.0E7" as a string, and BigDecimal gives "10000000".
     * Commission 0 yields an empty suffix.
     */
    private String buildConfirmMessage(double commission) {
        String commissionResult = commission == 0 ? "" : String.format("\n"
                + ResourceUtils.getString(R.string.commission)
                + "：%s（参考）\n", new BigDecimal(String.valueOf(commission)).toPlainString());
        String content = String.format("账户：%s(%s)",
                account.getTradeBroker().getTraderName(), account.getRealAccountId());
        if (hkAccount != null) {
            // The exchange "SHEX" selects one resource label and any other value selects the
            // other; the account id follows after a hyphen.
            content += String.format("\n账号：%s", String.format("%s-%s",
                    hkAccount.getExchange().equals("SHEX") ? view.getString(R.string.sh_hk_tradeable) :
                            view.getString(R.string.sz_hk_tradeable),
                    hkAccount.getId()));
        }
        return String.format("%s\n股票：%s %s \n价格：%s \n数量：%s \n金额：%s %s",
                content,
                tradableStock.getStock().getName(),
                tradableStock.getStock().getSymbol(),
                "MKT".equals(priceType) ? "市价" : String.valueOf(price),
                quantity,
                new BigDecimal(String.valueOf(amount)).toPlainString(),
                commissionResult);
    }

    /**
     * Emits false at once when the activity is gone or another confirm dialog is open. Otherwise
     * it shows the dialog and emits true only for the right button, which is labelled confirm.
     */
    private rx.Observable<Boolean> confirmDialog(final String message) {
        return rx.Observable.create(new rx.Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                final Subscriber<? super Boolean> subscriber = (Subscriber<? super Boolean>) o;

                if (view.getActivity() == null || dialogShowing) {
                    subscriber.onNext(false);
                    return;
                }

                CommonDialog dialog = CommonDialog.create(view.getActivity(), new CommonDialog.OnButtonClickListener() {
                    @Override
                    public void click(CommonDialog commonDialog, int which) {
                        // the right button is the confirm button
                        boolean sure = which == CommonDialog.RIGHT;
                        subscriber.onNext(sure);
                    }
                }).title(getConfirmText(side))
                        .message(message)
                        .positiveText(view.getString(R.string.confirm))
                        .negativeText(view.getString(R.string.cancel));

                // Clearing the shared flag on dismiss lets the next confirmation show a dialog;
                // without it, every later confirmDialog would emit false.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                });
                dialog.show();
                dialogShowing = true;
            }
        });
    }

    /**
     * Runs the account verifier from TradeHelper with the given code. It emits true on onVerified
     * and false on onCanceled or when the activity is gone; account selection from the switch
     * fragment is ignored.
     */
    private rx.Observable<Boolean> verifyAccount(final String message) {
        return rx.Observable.create(new rx.Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                final Subscriber<? super Boolean> subscriber = (Subscriber<? super Boolean>) o;

                if (view.getActivity() == null) {
                    subscriber.onNext(false);
                    return;
                }

                TradeHelper.createAccountVerifier(message, account, (AppBaseActivity) view.getActivity(), new TradeHelper.TradeActionCallback() {
                    @Override
                    public void onVerified() {
                        subscriber.onNext(true);
                    }

                    @Override
                    public void onCanceled() {
                        subscriber.onNext(false);
                    }
                }, new AccountSwitchFragment.OnAccountSelectedListener() {
                    @Override
                    public void onAccountSelected(TradeAccount account) {
                    }
                }).start();
            }
        });
    }

    /**
     * Emits the first OrderSheet of the response list, or null when the list is empty, and
     * forwards client errors through onError so case 5 can route them to handleError.
     */
    private rx.Observable<OrderSheet> placeOrder(final boolean test) {
        return rx.Observable.create(new rx.Observable.OnSubscribe() {

            @Override
            public void call(Object o) {
                final Subscriber<? super OrderSheet> subscriber = (Subscriber<? super OrderSheet>) o;

                final ClientCallback<List<OrderSheet>> callback = new ClientCallback<List<OrderSheet>>(view) {
                    @Override
                    public void onResponse(List<OrderSheet> orderSheetList) {
                        OrderSheet sheet;
                        if (orderSheetList.size() > 0) {
                            sheet = orderSheetList.get(0);
                        } else {
                            sheet = null;
                        }
                        subscriber.onNext(sheet);
                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        subscriber.onError(error);
                    }
                };

                // The write token comes from the trade session for the account's aid and is sent
                // with both kinds of order request.
                final String writeToken = LoginRouter.getInstance().getTradeSession(account.getAid()).getWriteToken();

                AdApi client = ApiManager.peekInstance().getHttpClient();

                // HK Connect markets use a separate endpoint that carries the optional HK account
                // id and exchange; the test flag is not applied on this path.
                if (TradeHelper2.isHkConnect(tradableStock.getStock().getMarket())) {
                    String hkTradeableAccountId = "";
                    String hkExchange = "";
                    if (hkAccount != null) {
                        hkTradeableAccountId = hkAccount.getId();
                        hkExchange = hkAccount.getExchange();
                    }
                    client.placeHkConnectOrder(account.getTid(),
                            account.getAid(),
                            side,
                            tradableStock.getStock().getCode(),
                            priceType,
                            price,
                            quantity,
                            writeToken,
                            tradableStock.getTrade().getEtype(),
                            hkTradeableAccountId,
                            hkExchange,
                            tradableStock.getStock().getType(),
                            callback);
                } else {
                    String symbol = tradableStock.getStock().getCode();
                    String exchange = tradableStock.getTrade().getEtype();
                    int type = tradableStock.getStock().getType();
                    // Test mode replaces only the symbol and the exchange; tid, aid, side, price
                    // type, price, quantity and stock type stay the same.
                    if (test) {
                        symbol = "799999";
                        exchange = "SHEX";
                    }
                    client.placeOrder(account.getTid(),
                            account.getAid(),
                            side,
                            symbol,
                            priceType,
                            price,
                            quantity,
                            writeToken,
                            exchange,
                            type,
                            callback);
                }

            }
        });
    }

    /**
     * Sends both the presenter's xoid field and the xoid of the order to cancel. It emits true
     * whether the request succeeds or fails.
     */
    private rx.Observable<Boolean> cancelOrder(final String orderXoid) {
        return rx.Observable.create(new rx.Observable.OnSubscribe() {

            @Override
            public void call(Object o) {
                final Subscriber<? super Boolean> subscriber = (Subscriber<? super Boolean>) o;

                AdApi client = ApiManager.peekInstance().getHttpClient();

                client.cancelOrder(xoid, account.getTid(), account.getAid(), orderXoid, new ClientCallback<JsonObject>(view) {

                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        subscriber.onNext(true);
                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        subscriber.onNext(true);
                    }
                });
            }
        });
    }

    /**
     * Follows the order's stock and emits the ApiResult success flag. On error it shows a toast
     * and emits false. If tradableStock is null it returns without emitting, so the case 7
     * subscriber receives nothing.
     */
    private rx.Observable<Boolean> checkFollowStock() {
        return rx.Observable.create(new rx.Observable.OnSubscribe() {
            @Override
            public void call(Object o) {

                final Subscriber<? super Boolean> subscriber = (Subscriber<? super Boolean>) o;

                if (tradableStock == null) {
                    return;
                }

                final ClientCallback<ApiResult> callback = new ClientCallback<ApiResult>(view) {

                    @Override
                    public void onError(SNBFClientException e) {
                        ToastUtils.showError(e);

                        subscriber.onNext(false);
                    }

                    @Override
                    public void onResponse(ApiResult apiResult) {
                        subscriber.onNext(apiResult.isSuccess());
                    }
                };

                String symbol = tradableStock.getStock().getSymbol();
                ApiManager.peekInstance().getHttpClient().followStock(symbol,
                        1, callback);

            }
        });
    }

    /**
     * Routes placement errors by code. Codes that need account verification, when they carry data,
     * re-enter case 4. "70001" triggers a broker-list refresh broadcast, "70105", "70018" and
     * "70114" open dialogs, and four codes post status 4 with the server message. Any other API
     * error posts status 3 with the message. Errors that are not SNBFApiError show a toast and
     * post status 4.
     */
    private void handleError(Throwable throwable) {

        if (throwable instanceof SNBFApiError) {
            SNBFApiError snbfApiError = (SNBFApiError) throwable;

            if (TradeHelper.needsAccountVerify(snbfApiError.getErrorCode()) && snbfApiError.getData() != null) {

                JsonObject jsonObject = GsonProvider.Companion.getGson().fromJson(
                        snbfApiError.getData(), JsonObject.class);

                TradeAccount account = TradeHelper2.parseTradeAccount(jsonObject);
                if (account != null) {

                    // Replacing the field makes the verification step and any later placement use
                    // the account parsed from the error data; if parsing fails, the current
                    // account is kept.
                    this.account = account;
                }

                Message msg = new Message();

                msg.what = 4;
                msg.obj = snbfApiError.getErrorCode();
                messageHandler.sendMessage(msg);
                EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(6));

            } else if ("70001".equals(snbfApiError.getErrorCode())) {

                // This branch posts no OrderStatusEvent; it only broadcasts the broker-list update
                // action.
                LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(new Intent("com.sollenex.android.action.updateBrokerList"));

            } else if ("70105".equals(snbfApiError.getErrorCode())) {
                showUnfinishedAppointDialog();
            } else if ("70000".equals(snbfApiError.getErrorCode())
                    || "70007".equals(snbfApiError.getErrorCode())
                    || "70010".equals(snbfApiError.getErrorCode())
                    || "79014".equals(snbfApiError.getErrorCode())) {

                EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(4, snbfApiError.getMessage()));

            } else if ("70018".equals(snbfApiError.getErrorCode())) {

                showHtmlDialog(snbfApiError);
            } else if ("70114".equals(snbfApiError.getErrorCode()) && TextUtils.equals(account.getTid(), "PAMID")) {
                showGemSignDialog();
            } else {
                EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(3, snbfApiError.getMessage()));
            }
        } else {
            ToastUtils.showError(throwable);
            EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(4));
        }
    }

    /**
     * Does nothing when the activity is gone. The right button routes to the appointment page with
     * the account's tid and aid, and either button posts status 0.
     */
    private void showUnfinishedAppointDialog() {
        if(view.getActivity() == null) {
            return;
        }

        CommonDialog.create(view.getActivity(), new CommonDialog.OnButtonClickListener() {
            @Override
            public void click(CommonDialog dialog, int which) {
                boolean jump = which == CommonDialog.RIGHT;
                if (jump) {
                    UrlRouter.route(
                            UrlBuilder.buildUrl(String.format("/broker/appointOrder?tid=%s&aid=%s", account.getTid(), account.getAid())),
                            view.getActivity());
                }
                EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(0));
            }
        }).title(("提示"))
                .message("您的帐户还未完成指定交易，请完成后再进行证券交易")
                .gravity(Gravity.CENTER)
                .negativeText(view.getString(R.string.cancel)).positiveText(("去了解")).show();

    }

    /**
     * Renders the error message as HTML in a padded text view. It reads callback_path and params
     * from the error data, and shows the dialog only when params is present. Without params, or
     * without data or an activity, no dialog appears and no status is posted.
     */
    private void showHtmlDialog(SNBFApiError snbfApiError) {

        if (snbfApiError.getData() == null || view.getActivity() == null) {
            return;
        }

        SnowBallTextView messageView = new SnowBallTextView(view.getContext());

        Spanned spanned = SNBHtmlUtil.fromHtml(
                snbfApiError.getMessage(), view.getContext(), messageView);

        // 10 dp converted to pixels and applied to all four sides.
        int padding = (int) DisplayUtils.dp2px(10f);

        messageView.setPadding(padding, padding, padding, padding);
        messageView.setText(spanned);

        JsonObject jsonObject = GsonProvider.Companion.getGson().fromJson(
                snbfApiError.getData(), JsonObject.class);

        final String callbackPath = JsonUtils.getString(jsonObject, "callback_path");
        if (jsonObject.has("params")) {

            JsonElement jsonElement = jsonObject.get("params");

            final Map<String, String> params = GsonProvider.Companion.getGson().fromJson(
                    jsonElement, new TypeToken<Map<String, String>>() {
                    }.getType());

            // Overwrites any tid already present in the server-supplied params with the current
            // account's tid.
            params.put("tid", this.account.getTid());

            CommonDialog.create(view.getActivity(), new CommonDialog.OnButtonClickListener() {
                @Override
                public void click(CommonDialog commonDialog, int which) {
                    boolean jump = which == CommonDialog.RIGHT;
                    if (jump) {
                        postCallback(params, callbackPath);
                        // Status 5 is posted as soon as the callback request is sent; postCallback
                        // then posts status 0 when the reply arrives.
                        EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(5));
                    } else {
                        EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(0));
                    }
                }
            }).title(("注意"))
                    .contentView(messageView)
                    .gravity(Gravity.CENTER)
                    .negativeText(view.getString(R.string.cancel)).positiveText(view.getString(R.string.confirm)).show();
        }
    }

    /**
     * Posts the params to the path given by the server, shows a toast on failure, and posts status
     * 0 after either outcome.
     */
    private void postCallback(Map<String, String> params, String callbackPath) {
        ClientCallback<JsonObject> callback = new ClientCallback<JsonObject>(view) {
            @Override
            public void onError(SNBFClientException e) {
                ToastUtils.showErrorMessage(e, true);
                EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(0));
            }

            @Override
            public void onResponse(JsonObject jsonObject) {
                EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(0));
            }
        };

        ApiManager.getHttpClient().postPath(callbackPath, params, callback);
    }

    /**
     * Does nothing when the activity is gone. The right button routes to the GEM signing page, and
     * either button posts status 0.
     */
    private void showGemSignDialog() {
        if(view.getActivity() == null) {
            return;
        }

        CommonDialog.create(view.getActivity(), new CommonDialog.OnButtonClickListener() {
            @Override
            public void click(CommonDialog dialog, int which) {
                boolean jump = which == CommonDialog.RIGHT;
                if (jump) {
                    UrlRouter.route(UrlBuilder.buildUrl("/broker/gem-sign"), view.getContext());
                }
                EventBus.getDefault().post(new TradeEvents.OrderStatusEvent(0));
            }
        }).title(("提示"))
                .message("您尚未开通创业板权限，请开通后再试。")
                .gravity(Gravity.CENTER)
                .negativeText(view.getString(R.string.cancel)).positiveText(("创业板转签")).show();
    }

    /**
     * BUY and SELL get their own titles; any other side, including null, gets the generic order
     * title.
     */
    private String getConfirmText(String side) {
        return "BUY".equals(side) ? "确认买入" : ("SELL".equals(side) ? "确认卖出" : "确认订单");
    }
}

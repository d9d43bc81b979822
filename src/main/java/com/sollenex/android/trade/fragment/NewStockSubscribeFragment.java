/*
 * Shows the list of new stocks or bonds (chosen by type 1 or other) that can be subscribed to, and
 * submits one batch order for every entry whose subscription date matches the first stock's
 * timestamp date. PagedListLoader calls loadCallback to fetch the list, and onDataLoaded sorts it,
 * filters it, and sets the "subscribe all" button state. loadLimitInfo fills the per-exchange
 * limit fields, which getSubscribeQuota later caps each order with. The button path runs
 * TradeHelper.checkTradeAccount, then showConfirmDialog, then submitOrders. Results either go to
 * handleTradeCode or open NewStockSubscribeResultFragment.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.PagedListLoader;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.fragment.SpRankFragment;
import com.sollenex.android.trade.TradeHelper;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.adapter.SubscribableStockAdapter;
import com.sollenex.android.trade.model.SubscribableStock;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NewStockSubscribeFragment extends BaseFragment {
    private PagedListLoader<SubscribableStock> stockList = null;
    private SubscribableStockAdapter adapter = null;
    /**
     * Set from the "arg_type" argument; 1 selects the stock mode, and any other value is treated
     * as the bond mode throughout.
     */
    private int type = 1;
    private TradeAccount tradeAccount;
    /**
     * The filtered same-day list built by onDataLoaded; both the confirm dialog and the order body
     * are built from this list.
     */
    private ArrayList<SubscribableStock> subscribableStocks;
    /**
     * Per-market limits parsed by loadLimitInfo. They stay 0 until a response arrives, so a type 1
     * quota computed before then is min(0, max) = 0.
     */
    private int szLimit = 0;
    private int shLimit = 0;
    private int kshLimit = 0;

    private final PagedListLoader.ListDataCallback<SubscribableStock> loadCallback
            = new PagedListLoader.ListDataCallback<SubscribableStock>() {
        @Override
        public HttpRequest<ArrayList<SubscribableStock>> createRefreshRequest(HttpCallback<ArrayList<SubscribableStock>> callback) {
            return loadStocks(callback);
        }

        @Override
        public HttpRequest<ArrayList<SubscribableStock>> createLoadMoreRequest(HttpCallback<ArrayList<SubscribableStock>> callback) {
            return loadStocks(callback);
        }

        // Both refresh and load-more build the same request, which covers now through three months
        // ahead. Load-more is also switched off in initViews.
        private HttpRequest<ArrayList<SubscribableStock>> loadStocks(HttpCallback<ArrayList<SubscribableStock>> callback) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, 3);
            return ApiManager.getHttpClient().getSubscribableStocks(
                    System.currentTimeMillis(),
                    calendar.getTimeInMillis(),
                    type == 1 ? "1" : "2", callback);
        }

        @Override
        public void onDataLoaded(ArrayList<SubscribableStock> stockList, Throwable throwable, boolean isFromCache) {
            // Callbacks can arrive after the fragment is detached, when getString and the view
            // lookups below would fail.
            if (!isAdded()) {
                return;
            }

            // A failed load shows the error and then goes on with an empty list, so the header and
            // the button still update to the "no stocks" state.
            if (stockList == null) {
                ToastUtils.showError(throwable);
                stockList = new ArrayList<>();
            }

            // The loader's state is reset only for fresh network data with at least one entry.
            if (!isFromCache && stockList.size() > 0) {
                NewStockSubscribeFragment.this.stockList.resetLoadState();
            }

            // sort by subscription start date ascending
            Collections.sort(stockList, new Comparator<SubscribableStock>() {
                @Override
                public int compare(SubscribableStock stock1, SubscribableStock stock2) {
                    if (stock1.getOnlSubbegDate() > stock2.getOnlSubbegDate()) {
                        return 1;
                    } else if (stock1.getOnlSubbegDate() < stock2.getOnlSubbegDate()) {
                        return -1;
                    }
                    return 0;
                }

            });

            // This runs after the sort, so "first" here is the stock with the earliest
            // subscription start. The date compared, though, comes from that stock's timestamp.
            subscribableStocks = filterTodayStocks(stockList);
            // The header is added only while no view with R.id.subscribe_today_none can be found
            // under the list view. This keeps repeated loads from stacking more headers.
            if (NewStockSubscribeFragment.this.stockList.getListView().
                    findViewById(R.id.subscribe_today_none) == null
                    && subscribableStocks.size() == 0) {
                View v2 =
                        LayoutInflater.from(NewStockSubscribeFragment.this.getContext())
                                .inflate(R.layout.trade_new_stock_subscribe_today_none, null);
                String target = type == 1 ? "股" : "债";
                String name = type == 1 ? "新股" : "债券";
                ((TextView) v2.findViewById(R.id.today_none_title)).setText(getString(R.string.trade_new_stock_today_none_title, target));
                ((TextView) v2.findViewById(R.id.today_none_desc)).setText(getString(R.string.trade_new_stock_today_none_desc, name));
                NewStockSubscribeFragment.this.stockList.getListView().addHeaderView(v2);
            }

            boolean isSubtime = false;
            if (stockList.size() > 0) {
                // Whether subscribing is open right now is judged from the first stock's timestamp
                // alone.
                isSubtime = TradeHelper2.isSubscribeTime(stockList.get(0).getTimestamp());
            }

            // Example: with 2 same-day stocks outside subscribe time, the button is disabled and
            // the time hint is shown. With 0 stocks, the button is disabled and the hint is
            // hidden.
            boolean isEnabled = subscribableStocks.size() > 0 && isSubtime;
            View subBtn = findViewByIdSafe(R.id.subscribe_all_action);
            subBtn.setBackgroundResource(isEnabled ?
                    R.drawable.bg_gradient_org_full_radius_selector :
                    R.drawable.gradient_gry_level2_full_corner);
            subBtn.setEnabled(isEnabled);

            // the time hint shows only while there are stocks today but it is not subscription time
            View timeFinishView = subBtn.findViewById(R.id.subscribe_time_desc);
            boolean timeFinish = subscribableStocks.size() > 0 && !isSubtime;
            timeFinishView.setVisibility(timeFinish ? View.VISIBLE : View.GONE);
        }
    };

    /**
     * Arguments are stored under the keys that onCreate reads back.
     */
    public static NewStockSubscribeFragment newInstance(int type, TradeAccount tradeAccount) {
        NewStockSubscribeFragment fragment = new NewStockSubscribeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("arg_type", type);
        bundle.putParcelable("arg_trade_account", tradeAccount);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppBaseActivity) getActivity()).resetActionBarBackground();
        type = getArguments().getInt("arg_type");
        tradeAccount = getArguments().getParcelable("arg_trade_account");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trade_new_stock_subscribe_list_view, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews creates stockList, so it must run before loadFirstPage.
        initViews();
        stockList.loadFirstPage();
    }

    public void refresh() {
        // stockList is null until the view exists, so only the limit reload can run before that.
        // The limit reload still returns early without an account or outside type 1.
        if (isAdded() && stockList != null) {
            stockList.refresh(false);
        }
        loadLimitInfo();
    }

    private void initViews() {
        adapter = new SubscribableStockAdapter(getContext(), type);
        SNBPullToRefreshListView listView = (SNBPullToRefreshListView) findViewByIdSafe(R.id.sw_list);
        stockList = new PagedListLoader<>(listView, loadCallback);
        stockList.setAdapter(adapter);
        stockList.setLoadMoreEnabled(false);
        stockList.setEmptyViewEnabled(false);
        // Pulling to refresh reloads only the limit text from this listener.
        stockList.getPullToRefreshView().setOnPullToRefreshEventListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLimitInfo();
            }
        });

        adapter.setOnStockClickListener(itemClickListener);
        if (tradeAccount != null) {
            findViewByIdSafe(R.id.subscribe_limit_info_wrapper).setVisibility(View.VISIBLE);
            findViewByIdSafe(R.id.bind_broker_tip_wrapper).setVisibility(View.GONE);
            TextView limitInfo = (TextView) findViewByIdSafe(R.id.subscribe_limit_info);
            // Stock mode shows zero placeholders until loadLimitInfo's response replaces them.
            // Bond mode shows a fixed text and the sticky header instead.
            if (type == 1) {
                loadLimitInfo();
                limitInfo.setText(getString(R.string.trade_subscribe_stock_limit_text, String.valueOf(0), String.valueOf(0)));
            } else {
                limitInfo.setText(R.string.trade_subscribe_bond_limit_text);
                findViewByIdSafe(R.id.sticky_header).setVisibility(View.VISIBLE);
            }
            findViewByIdSafe(R.id.subscribe_guideline).setOnClickListener(guidelineClickListener);
            findViewByIdSafe(R.id.subscribe_notification).setOnClickListener(notifyClickListener);
        } else {
            findViewByIdSafe(R.id.subscribe_limit_info_wrapper).setVisibility(View.GONE);
            findViewByIdSafe(R.id.bind_broker_tip_wrapper).setVisibility(View.VISIBLE);
            findViewByIdSafe(R.id.bind_broker_tip_text).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlRouter.open(UrlBuilder.buildUrl("/broker/config"), getContext());
                }
            });
        }

        findViewByIdSafe(R.id.subscribe_all_action).setOnClickListener(subscribeAllClickListener);
    }

    private void loadLimitInfo() {
        // Limits apply only to type 1 with a known account.
        if (tradeAccount == null || type != 1) {
            return;
        }
        ApiManager.getHttpClient().getSubscribeLimit(tradeAccount.getAid(), tradeAccount.getTid(), new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject result) {
                // Each market key is optional. A key that is absent or null leaves the earlier
                // value of its field unchanged.
                if (!JsonUtils.isNull(result, "SZEX")) {
                    JsonObject sz = result.get("SZEX").getAsJsonObject();
                    szLimit = JsonUtils.getInt(sz, "amount");
                }
                if (!JsonUtils.isNull(result, "SHEX")) {
                    JsonObject sz = result.get("SHEX").getAsJsonObject();
                    shLimit = JsonUtils.getInt(sz, "amount");
                }

                String limitText = getString(R.string.trade_subscribe_stock_limit_text, shLimit + "", szLimit + "");
                // The KSH amount is appended after the formatted SH and SZ text only when that key
                // is present.
                if (!JsonUtils.isNull(result, "KSH")) {
                    JsonObject ke = result.get("KSH").getAsJsonObject();
                    kshLimit = JsonUtils.getInt(ke, "amount");
                    limitText += String.format("科:%s股", kshLimit);
                }
                ((TextView) findViewByIdSafe(R.id.subscribe_limit_info)).setText(limitText);
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // Action 1 makes a retry from handleTradeCode call loadLimitInfo again.
                handleRequestError(exception, 1);
            }
        });
    }

    private SubscribableStockAdapter.OnStockClickListener itemClickListener = new SubscribableStockAdapter.OnStockClickListener() {
        @Override
        public void onStockClick(final SubscribableStock stock) {
            if (tradeAccount == null) {
                showLoginTip();
                return;
            }

            TradeHelper.checkTradeAccount(getContext(), tradeAccount, new TradeHelper.TradeCallback() {
                @Override
                public void onAccountReady(TradeAccount tradeAccount, TradableStockInfo result) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_trade_account", tradeAccount);
                    bundle.putParcelable("arg_subscribable_stock", stock);
                    if (type == 1) {
                        // The limit passed on is picked by the same rule as getSubscribeQuota: KSH
                        // subtype first, then SH exchange, otherwise SZ.
                        bundle.putInt("arg_market_limit", "KSH".equals(stock.getSubType()) ? kshLimit : (stock.getExchange().equals("SH") ? shLimit : szLimit));
                    }
                    startActivity(SingleFragmentActivity.createIntent(getContext(), TradeNewStockSubscribeOrderFragment.class, bundle));
                }
            });
        }
    };

    private View.OnClickListener subscribeAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (tradeAccount == null) {
                showLoginTip();
                return;
            }

            TradeHelper.checkTradeAccount(getContext(), tradeAccount, new TradeHelper.TradeCallback() {
                @Override
                public void onAccountReady(TradeAccount tradeAccount, TradableStockInfo result) {
                    showConfirmDialog();
                }
            });
        }
    };

    private View.OnClickListener notifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            // tradeAccount is passed as is and may be null here, because this listener is set only
            // when an account exists at initViews time.
            bundle.putParcelable("extra_trade_account", tradeAccount);
            startActivity(SingleFragmentActivity.createIntent(getContext(), SpRankFragment.class, bundle));
        }
    };

    private View.OnClickListener guidelineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UrlRouter.open("https://broker.example/help/detail#a-stock/new-stock", getContext());
        }
    };

    /**
     * Only the field changes. Views and listeners chosen in initViews for the null or non-null
     * case are not rebuilt.
     */
    public void setTradeAccount(TradeAccount tradeAccount) {
        this.tradeAccount = tradeAccount;
    }

    /**
     * Reached only after checkTradeAccount succeeds, so tradeAccount is non-null when the account
     * text is built.
     */
    private void showConfirmDialog() {
        if (subscribableStocks == null || subscribableStocks.size() == 0) {
            return;
        }
        // The quantity unit word depends on type.
        String target = type == 1 ? "股" : "张";
        String accountText = String.format("账户：%s(%s)", tradeAccount.getTradeBroker().getTraderName(), tradeAccount.getRealAccountId());
        String message = accountText + "\n" + (type == 1 ? "股票" : "债券") + "：";
        for (int i = 0; i < subscribableStocks.size(); i++) {
            SubscribableStock stock = subscribableStocks.get(i);
            int subscribeQuota = getSubscribeQuota(stock);

            // Every entry after the first is prefixed with &nbsp; entities so it starts offset
            // rather than at the line start, where the first entry follows the label.
            if (i != 0) {
                message += "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
            }
            // Each line reads name/price/quantity plus the unit. The quantity is the capped amount
            // that buildOrderRequests will actually send.
            message += String.format("%s/%s元/%s\n", stock.getName(), TradeHelper2.formatPrice(stock.getIssPrice()),
                    TradeHelper2.formatQuantity(Double.valueOf(subscribeQuota)) + target);

        }
        message += "\n" + getString(type == 1 ?
                R.string.trade_subscribe_tip_stock_cannot_cancel :
                R.string.trade_subscribe_tip_bond_cannot_cancel);


        final CommonDialog dialog = CommonDialog.create(getContext());
        dialog.setTitleText("申购确认");
        dialog.setMessageText(message);
        dialog.setRightButtonText(getContext().getString(R.string.confirm));
        dialog.setLeftButtonText(getContext().getString(R.string.cancel));
        dialog.setOnButtonClickListener(new CommonDialog.OnButtonClickListener() {
            @Override
            public void click(CommonDialog dialog, int which) {
                // Only the right button submits, the same button that confirms in showLoginTip.
                if (which == CommonDialog.RIGHT) {
                    submitOrders();
                }
            }
        });
        dialog.show();
    }

    // keeps the stocks whose subscription starts on the date of the first stock's timestamp
    private ArrayList<SubscribableStock> filterTodayStocks(ArrayList<SubscribableStock> stocks) {
        ArrayList<SubscribableStock> list = new ArrayList<>();
        if (stocks.size() == 0) {
            return list;
        }

        String firstDate = DateUtils.format(stocks.get(0).getTimestamp(), DateUtils.DATE_FORMAT);
        for (SubscribableStock stock : stocks) {
            if (stock.getFormattedOnlSubbegDate().equals(firstDate)) {
                list.add(stock);
            }
        }
        return list;
    }

    /**
     * The orders are built from subscribableStocks at the time of the call, so a retry from
     * handleTradeCode resends the current list.
     */
    private void submitOrders() {
        Gson gson = GsonProvider.getGson();
        ArrayList<OrderRequest> request = buildOrderRequests(subscribableStocks);

        String requestBody = gson.toJson(request, new TypeToken<ArrayList<OrderRequest>>() {
        }.getType());
        ApiManager.peekInstance();
        ApiManager.getHttpClient().subscribeNewStocks(tradeAccount.getTid(), tradeAccount.getAid(),
                LoginRouter.getInstance().getAccount(tradeAccount.getAid()).getWriteToken(), requestBody, new ClientCallback<JsonArray>(this) {
                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                        handleRequestError(e, 2);
                    }

                    @Override
                    public void onResponse(JsonArray jsonArray) {
                        try {
                            // An empty array is treated as a failure and shows the generic order
                            // error toast.
                            if (jsonArray.size() > 0) {
                                ArrayList<OrderResult> results = parseOrderResults(jsonArray);
                                if (results == null || results.size() == 0) {
                                    return;
                                }
                                // When every code passes canHandleCode, only the first result's
                                // code is handed to handleTradeCode.
                                if (allOrdersSucceeded(results)) {
                                    handleTradeCode(results.get(0).resultCode, 2);
                                } else {
                                    ArrayList<SubscribableStock> stocks = new ArrayList<>();
                                    for (int i = 0; i < results.size(); i++) {
                                        SubscribableStock stock = new SubscribableStock();
                                        OrderResult result = results.get(i);
                                        stock.setName(result.order.sname);
                                        stock.setOnlSubcode(result.order.scode);
                                        // Otherwise each result becomes a display-only stock
                                        // entry, marked succeeded only when its code is exactly
                                        // "60000".
                                        stock.setDelegateSucceed("60000".equals(result.resultCode));
                                        stock.setDelegateFailedMessage(result.msg);
                                        stocks.add(stock);
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelableArrayList("arg_subscribable_stocks", stocks);
                                    startActivity(SingleFragmentActivity.createIntent(getContext(), NewStockSubscribeResultFragment.class, bundle));
                                }
                            } else {
                                ToastUtils.showToast(getString(R.string.cube_fly_order_error_tip));
                            }
                        } catch (Exception e) {
                            ToastUtils.showToast(getString(R.string.cube_fly_order_error_tip));
                        }
                    }
                });
    }

    /**
     * Returns false at the first code that canHandleCode rejects. An empty list would give true,
     * but submitOrders returns before calling this on empty results.
     */
    private boolean allOrdersSucceeded(ArrayList<OrderResult> results) {
        for (OrderResult result : results) {
            if (!TradeHelper.canHandleCode(result.resultCode)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An API error is routed to handleTradeCode only when its code is handleable and it carries
     * data. Every other error, including non-API exceptions, only shows a toast.
     */
    private void handleRequestError(Throwable e, final int action) {
        if (e instanceof SNBFApiError) {
            SNBFApiError error = (SNBFApiError) e;
            if (!TradeHelper.canHandleCode(error.getErrorCode()) || error.getData() == null) {
                ToastUtils.showErrorToast(e, true);
                return;
            }
            handleTradeCode(error.getErrorCode(), action);
        } else {
            ToastUtils.showErrorToast(e, true);
        }
    }


    /**
     * action 2 means order submission and anything else means limit loading. That choice decides
     * what onRetry re-runs. Cancel and account-change do nothing.
     */
    private void handleTradeCode(String resultCode, final int action) {
        TradeHelper.createCodeHandler(resultCode, tradeAccount, (AppBaseActivity) getActivity(),
                new TradeHelper.TradeActionCallback() {
                    @Override
                    public void onRetry() {
                        if (action == 2) {
                            submitOrders();
                        } else {
                            loadLimitInfo();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                }, new StockTabFragment.OnAccountChangedListener() {
                    @Override
                    public void onAccountChanged(TradeAccount tradeAccount) {

                    }
                }).handle();
    }

    private void showLoginTip() {
        CommonDialog.createWithListener(getActivity(), new CommonDialog.OnButtonClickListener() {
            @Override
            public void click(CommonDialog hDialog, int button) {
                if (button == CommonDialog.RIGHT) {
                    UrlRouter.open(UrlBuilder.buildUrl("/broker/config"), getContext());
                }
            }
        }).setTitleText("温馨提示").setMessageText("您还没有登录证券账户，请您登录后再试")
                .setLeftButtonText(getString(R.string.cancel))
                .setRightButtonText(getString(R.string.confirm)).show();
    }

    private int getSubscribeQuota(SubscribableStock stock) {
        // Example: for type 1, an SH stock with shLimit 5000 and an OnlSubMaxqty of 10000.0 gets
        // 5000. For type 2 it gets 10000. A null maximum gives 0.
        int limit = "KSH".equals(stock.getSubType()) ? kshLimit : (stock.getExchange().equals("SH") ? shLimit : szLimit);
        int stockLimit = (int) (stock.getOnlSubMaxqty() == null ? 0 : stock.getOnlSubMaxqty().doubleValue());
        return type == 1 ? Math.min(limit, stockLimit) : stockLimit;
    }

    /**
     * Every element must carry "result_code" and "msg". Otherwise get returns null and the call
     * throws, which onResponse catches. The element's whole JSON is also parsed as an OrderRequest
     * to recover the name and code.
     */
    private ArrayList<OrderResult> parseOrderResults(JsonArray jsonArray) {
        ArrayList<OrderResult> results = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject json = jsonArray.get(i).getAsJsonObject();
            OrderResult result = new OrderResult();
            result.resultCode = json.get("result_code").getAsString();
            result.msg = json.get("msg").getAsString();
            result.order = GsonProvider.getGson().fromJson(json.toString(), OrderRequest.class);
            results.add(result);
        }
        return results;
    }

    private ArrayList<OrderRequest> buildOrderRequests(List<SubscribableStock> stocks) {
        ArrayList<OrderRequest> requests = new ArrayList<>();
        for (SubscribableStock stock : stocks) {
            OrderRequest request = new OrderRequest();
            request.sname = stock.getName();
            request.action = "BUY";
            request.scode = stock.getOnlSubcode();
            request.exchange = stock.getExchange();
            // A null issue price is sent as "0". Amount uses the same capped quota that the
            // confirm dialog shows.
            request.price = stock.getIssPrice() == null ? "0" : String.valueOf(stock.getIssPrice());
            request.amount = String.valueOf(getSubscribeQuota(stock));
            request.otype = "LMT";
            requests.add(request);
        }
        return requests;
    }

    /**
     * Filled by hand in parseOrderResults, not by Gson; order holds the echoed order fields.
     */
    public static class OrderResult {
        @Expose
        String resultCode;
        @Expose
        OrderRequest order;
        @Expose
        String msg;
    }

    /**
     * Serialized as the submitOrders body, and parsed back from each result element.
     */
    public static class OrderRequest {
        @Expose
        String action;
        @Expose
        String amount;
        @Expose
        String exchange;
        @Expose
        String otype;
        @Expose
        String price;
        @Expose
        String scode;
        @Expose
        String sname;
    }

}

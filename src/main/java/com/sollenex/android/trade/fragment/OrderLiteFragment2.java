/*
 * Shows a compact order panel for one tradable stock. The stock arrives in the fragment arguments,
 * and onViewCreated derives the account ids, the account list and a default account from it. A
 * BrokerInfoView lets the user switch accounts while a child TradeHistoryFragment shows that
 * account's history. Account changes flow through accountChangedListener into the history fragment
 * and the saved selection. The two image buttons and the optional open-account view end the panel
 * or route elsewhere, reporting to the OrderCallback where one is set.
 */
package com.sollenex.android.trade.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.trade.OrderFullActivity;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.TradeHistoryFragment;
import com.sollenex.android.trade.TradeUrls;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.android.trade.view.BrokerInfoView;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.common.StockTypeUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class OrderLiteFragment2 extends BaseFragment {
    private BrokerInfoView brokerInfoView = null;
    private TradeHistoryFragment historyFragment = null;
    /**
     * Current account, or null when selectDefaultAccount finds none, which makes the open-account
     * view appear; accountChangedListener replaces it when the user picks another.
     */
    private TradeAccount account = null;
    /**
     * Set by the host through setCallback and may stay null, so each use checks it first.
     */
    private OrderCallback callback;
    private ImageView leftButton = null;
    private ImageView rightButton = null;

    /**
     * Read from the arguments in onViewCreated and may be null; the right button and open-account
     * handlers check for that.
     */
    protected TradableStockInfo stockInfo = null;
    /**
     * Uses leftButton and historyFragment, so it only works once onViewCreated has assigned them.
     */
    private BrokerInfoView.OnAccountChangedListener accountChangedListener = new BrokerInfoView.OnAccountChangedListener() {
        @Override
        public void onAccountChanged(TradeAccount account) {
            // An SDK account that handleSdkAccount reports as handled is not kept; instead the
            // panel closes through the left button's click handler, which notifies the callback
            // and records the event.
            if (account != null && account.isSDKAccount()
                    && TradeHelper2.handleSdkAccount(getActivity(), account)) {
                leftButton.performClick();
            } else {
                // Otherwise the account, possibly null, becomes current and is handed to the
                // history list; only a non-null account with a live context is saved by its tid as
                // the current user's selection.
                OrderLiteFragment2.this.account = account;
                historyFragment.setAccount(OrderLiteFragment2.this.account);
                // update saved tid
                if (getContext() != null && account != null) {
                    TradeHelper2.saveAccountSelection(AccountManager.getInstance().getCurrentUser(), account.getTid(), getContext());
                }
            }
        }

    };

    /**
     * Registered on the history fragment in onViewCreated; both callbacks do nothing here.
     */
    private TradeHistoryFragment.OnHistoryListener historyListener = new TradeHistoryFragment.OnHistoryListener() {
        @Override
        public void onHistoryEmpty() {
        }

        @Override
        public void onHistoryChanged(String state, String stateName) {
        }
    };

    /**
     * Passes the stock info through the argument bundle under the same key that onViewCreated
     * reads, so it is kept when the framework re-creates the fragment.
     */
    public static OrderLiteFragment2 newInstance(TradableStockInfo stockInfo) {
        OrderLiteFragment2 fragment = new OrderLiteFragment2();
        Bundle bundle = new Bundle();
        bundle.putParcelable("arg_trade_stock_info", stockInfo);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_histroy_lite, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Everything below depends on this: the account ids come from the stock info, and the
        // default account is chosen from those ids rather than from the built list.
        stockInfo = (TradableStockInfo) getArguments().getParcelable("arg_trade_stock_info");
        List<String> tids = TradeHelper2.getAccountIds(stockInfo);
        ArrayList<TradeAccount> accounts = TradeHelper2.buildAccountList(tids);
        account = TradeHelper2.selectDefaultAccount(tids);

        leftButton = (ImageView) findViewByIdSafe(R.id.order_lite_left_button);
        rightButton = (ImageView) findViewByIdSafe(R.id.order_lite_right_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onFinished();
                }
                EventTracker.track(new TrackEvent(1505, 8));
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no stock info the quote is sent empty; otherwise symbol, type, exchange and
                // subtype are copied from the stock before the full order screen opens as a buy.
                StockQuote quote = new StockQuote();
                if (stockInfo != null) {
                    quote.setSymbol(stockInfo.getStock().getSymbol());
                    quote.setType(stockInfo.getStock().getType());
                    quote.setExchange(stockInfo.getStock().getExchange());
                    quote.setSubType(stockInfo.getStock().getSubType());
                }
                startActivity(OrderFullActivity.newIntent(getContext(), quote, stockInfo, "BUY", null, null, 0));
                EventTracker.track(new TrackEvent(1505, 10));
                // The panel is finished only after the full order screen has been started.
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });

        brokerInfoView = (BrokerInfoView) findViewByIdSafe(R.id.order_broker_info_layout);
        brokerInfoView.setOnAccountChangedListener(accountChangedListener);
        brokerInfoView.setAccounts(account, accounts);

        // Built for the initial account; later changes reach it through setAccount in
        // accountChangedListener.
        historyFragment = new TradeHistoryFragment.Builder(account, false, true).setTab("tab_trust_deed").build();
        historyFragment.setHistoryListener(historyListener);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.add(R.id.trade_history_fragment, historyFragment);
        ft.commit();

        // With no default account, the open-account entry is shown and wired.
        if (account == null) {
            View openAccount = findViewByIdSafe(R.id.open_account);
            openAccount.setVisibility(View.VISIBLE);
            openAccount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Missing stock info, or a stock whose type is neither global nor overseas,
                    // goes to the trade page built by TradeUrls; global or overseas stocks go to a
                    // fixed broker page.
                    if (stockInfo == null || stockInfo.getStock() == null
                            || (!StockTypeUtils.isGlobalType(stockInfo.getStock().getType()) && !StockTypeUtils.isOverseasType(stockInfo.getStock().getType()))) {
                        UrlRouter.open(TradeUrls.buildUrl("snb_from=orderlite&group=trade"), getActivity());
                    } else {
                        UrlRouter.open("https://broker.example/?snb_from=xqorder", getActivity());
                    }
                }
            });
        }
    }

    @Override
    public boolean isLazyLoadEnabled() {
        // With a callback set, asking this query also calls onFinished and answers true; without
        // one the base class decides.
        if (callback != null) {
            callback.onFinished();
            return true;
        } else {
            return super.isLazyLoadEnabled();
        }
    }


    public void setCallback(OrderCallback callback) {
        this.callback = callback;
    }

    public interface OrderCallback {
        void onFinished();
    }
}

/*
 * Shows the stocks of one industry as a live quote list sorted by percent change, with suspended
 * stocks placed last. The industry is read from the launch intent, its member symbols are fetched,
 * and quotes are then requested in chunks into one shared list until every expected symbol has
 * arrived. After that the list is sorted, handed to the adapter, and only the visible rows are
 * subscribed for push updates through the bound MessageService. Pushed quotes arrive on the
 * EventBus, are throttled and merged into the adapter's rows, and trigger a re-sort and
 * resubscription whenever the list is not scrolling.
 */
package com.sollenex.android.stock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.widget.PortfolioListView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.adapter.F10IndustryListAdapter;
import com.sollenex.android.stock.model.F10IndBean;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.LocalBinder;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.ListPartitioner;
import com.sollenex.temp.stock.PushController;
import com.sollenex.temp.stock.QuoteSnapshot;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockQuoteSubscriber;
import com.sollenex.temp.stock.StockStatus;
import com.sollenex.temp.stock.StockSubscription;
import com.sollenex.temp.stock.SubscriptionTarget;

import com.rensara.framework.log.debug.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The subscription runs between onResume and onPause, while the service binding lasts from
 * onCreate to onDestroy.
 */
public class F10NewIndustryListActivity extends AppBaseActivity {
    private SmartRefreshLayout refreshLayout;

    private F10IndustryListAdapter industryAdapter;

    /**
     * Code, name and class come from the intent extras; the name becomes the title.
     */
    private String industryCode;
    private String industryName;
    private String industryClass;
    private PortfolioListView portfolioListView;
    private DynamicListView dynamicListView;
    private MessageService messageService;

    /**
     * Timestamp of the last update that isRapidClick let through, not of a user click.
     */
    private long lastClickTime;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Push controller that receives the MessageService connection and the current
     * StockSubscription built from the visible symbols.
     */
    private PushController quoteSubscriber = new PushController(new StockQuoteSubscriber(2 * 1000));
    /**
     * Pushed snapshots held back while updates are throttled and applied together on the next one
     * that passes.
     */
    private List<QuoteSnapshot> pendingQuotes = new ArrayList<>();
    /**
     * Expected number of quotes; a request chain counts as finished when its accumulated list
     * reaches this size.
     */
    private List<String> industrySymbols = new ArrayList<>();
    /**
     * Chunk size passed to ListPartitioner.partition for each quote request.
     */
    private final int batchSize = 50;
    /**
     * Cap on how many symbols a user without privilege keeps once the industry has at least this
     * many quotes.
     */
    private final int maxSymbols = 20;
    private boolean serviceBound = false;
    private boolean emptyTipShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_f10_industry_list_new);
        // Must run first, because loadIndustryList sends industryCode and industryClass.
        readIntentExtras();
        bindMessageService();
        // Views and adapter must exist before loading, since every callback writes to them.
        initViews();
        showRequestingDialog();
        loadIndustryList();
    }

    /**
     * Also the pull-to-refresh action; clearing industrySymbols first keeps a refresh from
     * counting symbols twice.
     */
    private void loadIndustryList() {
        industrySymbols.clear();
        ApiManager.getHttpClient().fetchIndustryStocks(industryCode, industryClass, new ClientCallback<ArrayList<F10IndBean>>(this) {
            @Override
            public void onResponse(ArrayList<F10IndBean> result) {
                if (result != null && result.size() > 0) {
                    processIndustryBeans(result);
                } else {
                    dismissDialog();
                    if (portfolioListView != null) {
                        portfolioListView.showEmptyView();
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException executor) {
                finishLoading();
                if (portfolioListView != null && industryAdapter.getCount() == 0) {
                    portfolioListView.showErrorView(executor);
                }
            }
        });
    }

    /**
     * Records every symbol as expected and requests quotes in chunks into one shared rows list.
     * The displayNow flag comes from the type check: if it reports a HK/US type, the quotes are
     * not shown directly but pass through fetchQuotesInBatches for trimming and a second request.
     */
    private void processIndustryBeans(ArrayList<F10IndBean> result) {
        List<String> symbolList = new ArrayList<>();
        boolean hasHKUSStock = false;
        for (int i = 0; i < result.size(); i++) {
            F10IndBean model = result.get(i);
            symbolList.add(model.symbol);
            hasHKUSStock = StockTypeUtils.isHkUsType(model.type);
            industrySymbols.add(model.symbol);
        }
        List<List<String>> batches = ListPartitioner.partition(symbolList, batchSize);
        List<StockQuote> rows = new ArrayList<>();
        for (List<String> batchSymbols : batches) {
            requestQuotes(batchSymbols, rows, false, !hasHKUSStock);
        }
    }

    /**
     * Takes quotes from the front of the already sorted list, removing them from it, until
     * maxSymbols are kept or it runs out; quotes whose type isExemptType reports as exempt are
     * skipped. With 30 quotes and no privilege, up to 20 symbols are kept, and industrySymbols
     * shrinks to them so the second pass's count check matches. Below 20 quotes, or with
     * privilege, every symbol is kept in order.
     */
    private List<String> collectSymbols(List<StockQuote> quoteList) {
        List<String> symbols = new ArrayList<>();
        if (quoteList.size() >= maxSymbols && !AccountManager.getInstance().hasPrivilege()) {
            while (symbols.size() < maxSymbols) {
                if (quoteList.isEmpty()) {
                    break;
                }
                StockQuote quote = quoteList.remove(0);
                if (!StockTypeUtils.isExemptType(quote.type)) {
                    symbols.add(quote.getSymbol());
                }
            }
            industrySymbols.clear();
            industrySymbols.addAll(symbols);
        } else {
            for (int i = 0; i < quoteList.size(); i++) {
                symbols.add(quoteList.get(i).getSymbol());
            }
        }
        return symbols;
    }

    /**
     * Second pass. The chosen symbols are requested again with displayNow true, and each chunk is
     * registered with the adapter as it is sent.
     */
    private void fetchQuotesInBatches(List<StockQuote> quoteList) {
        List<String> symbols = collectSymbols(quoteList);
        List<StockQuote> rows = new ArrayList<>();
        List<List<String>> batches = ListPartitioner.partition(symbols, batchSize);
        for (List<String> batchSymbols : batches) {
            requestQuotes(batchSymbols, rows, false, true);
            if (industryAdapter != null) {
                industryAdapter.addSymbols(batchSymbols);
            }
        }
    }

    /**
     * All chunks share quoteList, and each response appends to it. Only the response that makes
     * its size equal industrySymbols.size() finishes the chain: with 120 symbols in chunks of 50,
     * 50 and 20, the third arrival triggers it in any order. A null or empty response adds
     * nothing, so its chunk is never counted.
     */
    private void requestQuotes(final List<String> batchSymbols, final List<StockQuote> quoteList, boolean isRhq, final boolean displayNow) {
        ApiManager.getHttpClient().fetchQuotes(NumberFormatUtil.join(batchSymbols, ""), isRhq, new ClientCallback<List<StockQuote>>(this) {
            @Override
            public void onResponse(List<StockQuote> result) {
                if (result != null && result.size() > 0) {
                    quoteList.addAll(result);
                    if (quoteList.size() == industrySymbols.size() && displayNow) {
                        sortQuotes(quoteList);
                        industryAdapter.setQuotes(quoteList);
                        industryAdapter.notifyDataSetChanged();
                        finishLoading();
                        // Deferred to a later main-thread message so the visible range is read
                        // after the adapter change, not from the old rows.
                        dynamicListView.post(new Runnable() {
                            @Override
                            public void run() {
                                subscribeSymbols();
                            }
                        });
                    } else if (quoteList.size() == industrySymbols.size() && !displayNow) {
                        sortQuotes(quoteList);
                        fetchQuotesInBatches(quoteList);
                    }
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException executor) {
                finishLoading();
                if (portfolioListView != null && industryAdapter.getCount() == 0) {
                    portfolioListView.showErrorView(executor);
                }
            }
        });
    }

    /**
     * Stops the refresh spinner and dismisses the dialog in every case, but shows the list and
     * footer tip only when the adapter has rows.
     */
    private void finishLoading() {
        refreshLayout.finishRefresh();
        dismissDialog();
        if (industryAdapter.getCount() > 0) {
            portfolioListView.showListView();
            addEmptyTip();
        }
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.smart_refresh_layout);
        portfolioListView = findViewById(R.id.list_view);
        dynamicListView = (DynamicListView) portfolioListView.getRefreshableView();
        industryAdapter = new F10IndustryListAdapter(this);
        refreshLayout.setEnableLoadMore(false);
        dynamicListView.setDivider(null);
        dynamicListView.setAdapter(industryAdapter);
        setListeners();
    }

    /**
     * Adds the footer at most once per activity, and only when industryClass is the empty string
     * and the account lacks privilege; a null industryClass fails the equals check.
     */
    private void addEmptyTip() {
        if (emptyTipShown) {
            return;
        }
        if ("".equals(industryClass) && !AccountManager.getInstance().hasPrivilege()) {
            emptyTipShown = true;
            View emptyView = LayoutInflater.from(this).inflate(R.layout.hk_stock_meet_the_requirement_tip, (ViewGroup) portfolioListView.getRefreshableView(), false);
            portfolioListView.getRefreshableView().addFooterView(emptyView);
        }
    }

    private void setListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadIndustryList();
            }
        });

        dynamicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Stored so update handling can skip re-sorting while the list moves; on reaching
                // idle, an active subscription is refreshed for the newly visible rows.
                F10NewIndustryListActivity.this.scrollState = scrollState;
                if (F10NewIndustryListActivity.this.scrollState == SCROLL_STATE_IDLE) {
                    resubscribeIfNeeded();
                }
            }

            @Override
            public void onScroll(AbsListView view, int arg1, int arg2, int arg3) {
            }
        });
    }

    private void readIntentExtras() {
        // Without an intent the fields stay null and the title is set to null.
        if (getIntent() != null) {
            industryCode = getIntent().getStringExtra("extra_ind_code");
            industryName = getIntent().getStringExtra("extra_ind_name");
            industryClass = getIntent().getStringExtra("extra_ind_class");
        }
        setTitle(industryName);
    }

    /**
     * Sorts in place by percent, highest first: 3.0, 1.2, -0.5. Then it splits the list into
     * active and suspended quotes and rebuilds it with the suspended ones last. Because the split
     * keeps the order within each group, both groups stay sorted by percent.
     */
    private void sortQuotes(List<StockQuote> result) {
        Collections.sort(result, new Comparator() {
            public int compare(Object o1, Object o2) {
                StockQuote quote = (StockQuote) o1;
                StockQuote quote1 = (StockQuote) o2;
                if (quote.percent - quote1.percent > 0) {
                    return -1;
                } else if (quote.percent - quote1.percent < 0) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        List<StockQuote> activeQuotes = new ArrayList<>();
        List<StockQuote> suspendQuotes = new ArrayList<>();
        // 把停牌的股票全部放到最后
        for (StockQuote quote : result) {
            if (isSuspended(quote)) {
                suspendQuotes.add(quote);
            } else {
                activeQuotes.add(quote);
            }
        }
        result.clear();
        if (activeQuotes.size() > 0) {
            result.addAll(activeQuotes);
        }
        if (suspendQuotes.size() > 0) {
            result.addAll(suspendQuotes);
        }
    }

    private boolean isSuspended(StockQuote quote) {
        // A null quote counts as not suspended.
        return quote != null ? quote.status == StockStatus.SUSPEND.value() : false;
    }

    /**
     * Throttle for pushed updates. It returns true when less than 100 ms have passed since the
     * last call that returned false, and only false results move lastClickTime. Calls at 0, 50 and
     * 120 ms return false, true and false. A difference of zero or less is not treated as rapid.
     */
    public boolean isRapidClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 100) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration may already exist from bindMessageService during onCreate, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Subscribes the currently visible rows again after unsubscribeSymbols cleared them in
        // onPause.
        subscribeSymbols();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unsubscribeSymbols();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only after a successful bind and a connected service.
        if (messageService != null && serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    protected void initAppRouter() {
        if (AppEngine.getInstance().isNightMode()) {
            this.setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        // Ignored until the adapter holds a quote list.
        if (event.quote == null || industryAdapter == null || industryAdapter.getQuotes() == null) {
            return;
        }
        // Cleared so a sticky copy is not delivered again on the next registration.
        EventBus.getDefault().removeStickyEvent(event);
        pendingQuotes.add(event.quote);
        // While throttled, updates only accumulate. When one passes, all pending snapshots are
        // applied to the rows, and pendingQuotes is cleared whether or not the list was re-sorted.
        // During a scroll the values change but the order waits for a later update or the idle
        // handler.
        if (!isRapidClick()) {
            applyQuoteUpdates(pendingQuotes);
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                sortQuotes(industryAdapter.getQuotes());
                industryAdapter.notifyDataSetChanged();
                resubscribeIfNeeded();
            }
            pendingQuotes.clear();
        }
    }

    /**
     * Matches each snapshot to every adapter row with the same symbol and updates it in place, so
     * callers must call notifyDataSetChanged themselves.
     */
    private void applyQuoteUpdates(List<QuoteSnapshot> quotes) {
        if (quotes == null || quotes.size() == 0 || industryAdapter == null) {
            return;
        }
        for (int i = 0; i < quotes.size(); i++) {
            QuoteSnapshot quote = quotes.get(i);
            List<StockQuote> snapshot = industryAdapter.getQuotes();
            for (int j = 0; j < snapshot.size(); j++) {
                StockQuote stockQuote = snapshot.get(j);
                if (TextUtils.equals(quote.symbol, stockQuote.symbol)) {
                    stockQuote.updateFromQuote(quote);
                }
            }
        }
    }

    /**
     * Only refreshes an existing subscription. After onPause cleared it, this does nothing until
     * onResume subscribes again.
     */
    private void resubscribeIfNeeded() {
        if (quoteSubscriber.getSubscription() != null) {
            subscribeSymbols();
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stores the service for onDestroy and gives the connection to the push controller.
            messageService = (MessageService) ((LocalBinder) service).getService();
            setMessageService(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            setMessageService(null);
        }
    };

    private void bindMessageService() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Intent intent = new Intent(this, MessageService.class);
        // serviceBound records whether bindService accepted the request, which onDestroy checks
        // before unbinding.
        serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    public void setMessageService(MessageService messageService) {
        quoteSubscriber.bindConnection(messageService);
    }

    private void subscribeSymbols() {
        List<String> symbols = collectVisibleSymbols();
        // The new symbols, joined with no separator, are compared with the current subscription's
        // symbol string. An identical set in the same order is not resubscribed, while any change
        // in the visible rows binds a new StockSubscription and restarts the controller.
        if (quoteSubscriber.getSubscription() != null && TextUtils.equals(((StockSubscription) quoteSubscriber.getSubscription()).symbol, NumberFormatUtil.join(symbols, ""))) {
            Logger.INSTANCE.debug("====与上次订阅相同，不再重新订阅：====" + NumberFormatUtil.join(symbols, ""));
            return;
        }
        if (symbols.size() != 0) {
            String NEWSymbols = NumberFormatUtil.join(symbols, "");
            Logger.INSTANCE.debug("====订阅symbol：====" + NEWSymbols);
            StockSubscription subscription = new StockSubscription(NEWSymbols, 1);
            quoteSubscriber.bindSubscription(subscription);
            quoteSubscriber.start();
        } else {
            Logger.INSTANCE.debug("====不满足条件，不订阅：====");
        }
    }

    /**
     * Stops pushes and drops the subscription, so resubscribeIfNeeded stays inactive until
     * subscribeSymbols runs.
     */
    private void unsubscribeSymbols() {
        quoteSubscriber.stop();
        quoteSubscriber.bindSubscription((SubscriptionTarget) null);
    }

    /**
     * Visible symbols that qualify for push: HK/US types only if isExemptType reports them exempt
     * or the account has privilege for that type, and all other types always. Null rows are
     * skipped.
     */
    private List<String> collectVisibleSymbols() {
        List<StockQuote> quoteList = getVisibleQuotes();
        List<String> symbols = new ArrayList<>();
        for (int i = 0; i < quoteList.size(); i++) {
            StockQuote quote = quoteList.get(i);
            if (quote != null) {
                if (StockTypeUtils.isHkUsType(quote.type)) {
                    if (StockTypeUtils.isExemptType(quote.type) || AccountManager.getInstance().hasPrivilegeForType(quote.type)) {
                        symbols.add(quote.symbol);
                    }
                } else {
                    symbols.add(quote.symbol);
                }
            }
        }
        return symbols;
    }

    /**
     * Converts list positions to adapter indices by subtracting header views. With one header,
     * visible positions 1 to 10 give subList(0, 10). The end is clamped to the quote count, and an
     * empty or inverted range falls back to the whole list. The returned sublist is a view of the
     * adapter's list.
     */
    public List<StockQuote> getVisibleQuotes() {
        if (industryAdapter == null || industryAdapter.getQuotes() == null || industryAdapter.getQuotes().size() <= 0) {
            return Collections.emptyList();
        }
        int headersCount = dynamicListView.getHeaderViewsCount();
        int first = dynamicListView.getFirstVisiblePosition() - headersCount;
        int last = dynamicListView.getLastVisiblePosition() - headersCount + 1;
        if (first < 0) {
            first = 0;
        }
        if (last >= industryAdapter.getCount()) {
            last = industryAdapter.getQuotes().size();
        }
        if (first >= last) {
            return industryAdapter.getQuotes();
        }
        try {
            return industryAdapter.getQuotes().subList(first, last);
        } catch (IndexOutOfBoundsException exception) {
            // fall back to the whole list
        }
        return industryAdapter.getQuotes();
    }
}

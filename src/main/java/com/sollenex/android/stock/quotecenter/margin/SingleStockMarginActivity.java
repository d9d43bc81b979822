/*
 * Screen for one stock's margin-trading figures: a quote header on top and a list below. The
 * list's first row is a summary header and the remaining rows are detail items. The stock arrives
 * as a parcelable extra. A presenter fills the shared list and adapter on refresh and load-more,
 * while a separate HTTP request refreshes the quote header. Live quote changes arrive two ways: a
 * push controller active between resume and pause, and EventBus quote events between start and
 * stop. Both paths end in refreshViews. The message service feeding the controller is bound in
 * onCreate and unbound in onDestroy.
 */
package com.sollenex.android.stock.quotecenter.margin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.stockdetail.CapitalFlowData;
import com.sollenex.android.stock.stockdetail.subpage.fund.MarginPresenter;
import com.sollenex.android.stock.stockdetail.subpage.fund.MarginTradingHolder;
import com.sollenex.android.stock.view.StatusLoadMoreView;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.common.LocalBinder;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.PushController;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockQuoteSubscriber;
import com.sollenex.temp.stock.StockSubscription;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SingleStockMarginActivity extends AppBaseActivity {
    private MessageService messageService;
    private boolean serviceBound;
    /**
     * Replaced by each successful quote response and updated in place by matching quote events;
     * refreshViews reads it.
     */
    private StockQuote stockQuote;
    private SmartRefreshLayout refreshLayout;
    private TextView stockNameView;
    private TextView stockPriceView;
    private TextView stockChangeView;
    private TextView stockPercentView;
    private RongAdapter adapter;
    private RecyclerView recyclerView;

    private StockColorHelper configManager;

    /**
     * View types returned by the delegate. They are compile-time constants, so bindItem can use
     * them as switch labels.
     */
    private final int headerViewType = 3;
    private final int itemViewType = 4;

    /**
     * Backing list shared by the adapter and the presenter. The element at index 0 is treated as
     * the summary header row.
     */
    private ArrayList<CapitalFlowData> stockDetailList = new ArrayList<>();

    private MarginPresenter marginLoader;

    /**
     * Created with the activity. Its subscription is rebound on every resume, and its connection
     * is set whenever the service connects or disconnects.
     */
    private PushController quotePoller = new PushController(new StockQuoteSubscriber(2000));
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Binding is asynchronous, so this can arrive after onResume has already started
            // polling. The poller gets its connection here.
            messageService = (MessageService) ((LocalBinder) iBinder).getService();
            setMessageService(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the poller is detached. The messageService field keeps its value, and onDestroy
            // still unbinds.
            setMessageService(null);
        }
    };

    /**
     * The quote goes in as a Parcelable extra under the key onCreate reads. onCreate uses its name
     * right away, and its symbol is used for the first quote request.
     */
    public static void start(Context context, StockQuote stockQuote) {
        Intent intent = new Intent(context, SingleStockMarginActivity.class);
        intent.putExtra("extra_stock", stockQuote);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_stock_margin);

        if (getIntent() != null && getIntent().getExtras() != null) {
            stockQuote = getIntent().getExtras().getParcelable("extra_stock");
            setTitle(stockQuote.name + "-融资融券");
        }
        refreshLayout = findViewById(R.id.smart_refresh_layout);

        stockNameView = findViewById(R.id.stock_name);
        stockPriceView = findViewById(R.id.stock_price);
        stockChangeView = findViewById(R.id.stock_change);
        stockPercentView = findViewById(R.id.stock_percent);

        recyclerView = findViewById(R.id.nested_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new SingleStockMarginActivity.RongAdapter(this);

        adapter.setLoadMoreView(new StatusLoadMoreView());
        adapter.setEmptyView(R.layout.empty_view, recyclerView);
        adapter.setHeaderAndEmpty(true);
        recyclerView.setAdapter(adapter);

        configManager = StockColorHelper.getInstance();

        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);

        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // A pull refresh reloads the list through the presenter and the quote header
                // through a new HTTP request.
                marginLoader.refresh();
                initCustomTitle();

                // The spinner closes after 500 ms whether or not either request has returned.
                // Load-more below does the same.
                refreshLayout.finishRefresh(500);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                marginLoader.loadMore();
                refreshLayout.finishLoadMore(500);
            }
        });

        // Runs after the adapter exists and stockQuote has been read, because the presenter is
        // built with both.
        setupList();

        initCustomTitle();

        // bind to the message service.
        Intent intent = new Intent(this, MessageService.class);
        serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Fetches the latest quote for the current symbol. A failure only shows a network-error toast
     * and leaves the header as it was. A success goes through onQuoteLoaded.
     */
    private void initCustomTitle() {
        SNBFRequestPolicy requestPolicy = new SNBFRequestPolicy();
        requestPolicy.setPriority(SNBFRequestPolicy.Priority.HIGH);

        ApiManager.peekInstance();
        ApiManager.getHttpClient().getStockQuote(stockQuote.symbol, new ClientCallback<StockQuote>(this) {
            @Override
            public void onError(SNBFClientException e) {
                ToastUtils.show(getString(R.string.net_error));
            }

            @Override
            public void onResponse(StockQuote quote) {
                onQuoteLoaded(quote);
            }
        });
    }

    /**
     * A null quote is ignored. Each success replaces the stored quote and redraws the header. It
     * also installs a fresh click listener that opens the detail screen for that response's quote
     * and records a tracking event.
     */
    private void onQuoteLoaded(StockQuote quote) {
        if (quote != null) {
            this.stockQuote = quote;
            refreshViews();
            findViewById(R.id.stock_info_layout).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    StockDetailActivity.start(SingleStockMarginActivity.this, new Stock(quote));
                    EventTracker.track(new TrackEvent(2800, 73));
                }
            });
        }
    }

    /**
     * Picks the night or day theme from the app-wide setting.
     */
    @Override
    protected void initAppRouter() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling runs only between resume and pause. startPolling rebinds the subscription first,
        // so it uses whatever stockQuote holds at that moment.
        startPolling();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPolling();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only if bindService succeeded in onCreate.
        if (serviceBound) {
            serviceBound = false;
            unbindService(serviceConnection);
        }
    }

    /**
     * 处理行情变化事件
     *
     * @param event 行情变化事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        // Events for other symbols, or events arriving before a quote exists, are dropped. A
        // matching event is merged into the stored quote rather than replacing it.
        if (event == null || event.quote == null || stockQuote == null || !event.quote.symbol.equals(stockQuote.symbol)) {
            return;
        }

        stockQuote.updateFromQuote(event.quote);

        refreshViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, so quote events reach onQuotecUpdate only while
        // the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void stopPolling() {
        quotePoller.stop();
    }

    /**
     * Passing null, as onServiceDisconnected does, detaches the poller from the service.
     */
    public void setMessageService(MessageService messageService) {
        quotePoller.bindConnection(messageService);
    }

    private void refreshViews() {
        if (stockQuote == null) {
            return;
        }
        // A missing name shows as two dashes. The price is formatted with the stock's tick size.
        stockNameView.setText(stockQuote.name == null ? "--" : stockQuote.name);
        stockPriceView.setText(StockTypeUtils.formatPrice(stockQuote.getTickSize(), stockQuote.current));

        // Price color compares against the previous close. For example, with a last close of
        // 10.00, a current price of 10.50 takes the rise color, 9.80 the fall color, and 10.00 the
        // flat color.
        if (stockQuote.getCurrent() > stockQuote.getLastClose()) {
            stockPriceView.setTextColor(configManager.getRiseColor());
        } else if (stockQuote.getCurrent() < stockQuote.getLastClose()) {
            stockPriceView.setTextColor(configManager.getFallColor());
        } else {
            stockPriceView.setTextColor(configManager.getFlatColor());
        }

        // Change and percent take their colors from their own values, independent of the price
        // comparison above.
        stockChangeView.setText(NumberFormatUtil.formatSignedNumber(stockQuote.change));
        stockChangeView.setTextColor(configManager.getChangeColor(stockQuote.change));
        stockPercentView.setText(NumberFormatUtil.formatSignedPercent(stockQuote.percent, 2));
        stockPercentView.setTextColor(configManager.getChangeColor(stockQuote.percent));
    }

    private void startPolling() {
        pushQuote();
        quotePoller.start();
    }

    private void pushQuote() {
        // Built fresh on each resume from the current stockQuote, so a quote replaced by
        // onQuoteLoaded is picked up the next time the screen resumes.
        StockSubscription subscription = new StockSubscription(stockQuote, 4);
        quotePoller.bindSubscription(subscription);
    }

    private void setupList() {
        // The presenter is created once and receives the same list instance the adapter is given
        // below, so both work on one list.
        if (marginLoader == null)
            marginLoader = new MarginPresenter(stockDetailList, stockQuote, adapter);

        adapter.setNewData(stockDetailList);

        // An initial load happens only while the list is still empty.
        if (stockDetailList.size() == 0) {
            marginLoader.refresh();
        }
    }

    /**
     * Adapter with two row layouts: the first list element gets the header layout, and every other
     * element gets the item layout.
     */
    public class RongAdapter extends BaseQuickAdapter<CapitalFlowData, BaseViewHolder> {
        Context context;

        public RongAdapter(Context context) {
            super(null);
            this.context = context;
            setMultiTypeDelegate(new MultiTypeDelegate<CapitalFlowData>() {
                @Override
                protected int getItemType(CapitalFlowData stockDetail) {
                    return resolveItemType(stockDetail);
                }

                // Position comes from indexOf, which matches by equals and returns the first
                // match. The type therefore follows the element's first occurrence in the shared
                // list.
                protected int resolveItemType(CapitalFlowData stockDetail) {
                    //如果index=0认为是总额视图，暂称为Header.
                    if (stockDetailList.indexOf(stockDetail) == 0)
                        return headerViewType;
                    else
                        return itemViewType;
                }

            });
            // Ties each view type to its layout. createBaseViewHolder later receives a value it
            // passes to getItemView as a layout id.
            getMultiTypeDelegate().registerItemType(headerViewType, R.layout.item_fund_margin_trading_header)
                    .registerItemType(itemViewType, R.layout.item_fund_margin_trading);
        }

        @Override
        protected void convert(BaseViewHolder helper, CapitalFlowData item) {
            bindItem(helper, item);
        }

        @Override
        protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int viewType) {
            View view = getItemView(viewType, parent);

            // The value is compared with a layout id, so any layout other than the detail item,
            // including the header layout, gets a Header holder.
            if (viewType != R.layout.item_fund_margin_trading) {
                return new MarginTradingHolder.Header(context, view, stockQuote);
            } else {
                return new MarginTradingHolder.Item(context, view, stockQuote);
            }
        }

        protected void bindItem(BaseViewHolder helper, CapitalFlowData item) {
            // Dispatches on the view type chosen by the delegate. Any other view type is left
            // unbound.
            switch (helper.getItemViewType()) {
                case headerViewType:
                    // The header binds the whole list and the refresh layout rather than the
                    // single item it was given.
                    if (helper instanceof MarginTradingHolder.Header && item != null) {
                        ((MarginTradingHolder.Header) helper).bind(stockDetailList, refreshLayout, true);
                    }
                    break;

                case itemViewType:
                    if (helper instanceof MarginTradingHolder.Item && item != null) {
                        ((MarginTradingHolder.Item) helper).bind(item);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}

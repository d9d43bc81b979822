/*
 * Shows one stock's header (name, price, change, percent) above a pull-to-refresh list of big
 * deals. The stock comes in through the arguments from newInstance. initViews wires the list and
 * its presenter, loads the first page when the list is empty, and fetches a fresh quote over HTTP.
 * A successful response fills the header, makes it open the stock detail screen, starts quote
 * polling through pollScheduler, and logs a tracking event. Polling gets its connection from the
 * bound MessageService and is stopped in onPause, restarted in onResume, and the service is
 * unbound in onDestroyView.
 */
package com.sollenex.android.stock.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.adapter.BigDealAdapter;
import com.sollenex.android.stock.model.FundBigDealBean;
import com.sollenex.android.stock.stockdetail.subpage.fund.BigDealPresenter;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.common.LocalBinder;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.PushController;
import com.sollenex.temp.stock.QuoteUpdate;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockQuoteSubscriber;
import com.sollenex.temp.stock.StockSubscription;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class BigDealFragment extends BaseFragment {

    /**
     * The same list instance is given to the presenter and the adapter, so pages the presenter
     * loads show up here; setupFundList checks its size to decide whether to load.
     */
    private ArrayList<FundBigDealBean> bigDeals = new ArrayList<>();

    /**
     * Created once in setupFundList, so refreshFunds and loadMoreFunds can only be called after
     * initViews has run.
     */
    private BigDealPresenter fundSubpage;

    private View rootView;

    private TextView stockNameView;
    private TextView stockPriceView;
    private TextView stockChangeView;
    private TextView stockPercentView;

    private ListView listView;

    private BigDealAdapter adapter;

    /**
     * Starts as the argument quote, is replaced by the fetched one in bindQuote, and is updated in
     * place by onQuoteChanged.
     */
    private StockQuote quote;
    private SmartRefreshLayout refreshLayout;
    private StockColorHelper colorHelper;

    private MessageService messageService;
    /**
     * Gets its connection from attachService and its subscription from schedulePollTask; start and
     * stop follow bindQuote and the pause/resume lifecycle.
     */
    private PushController pollScheduler = new PushController(new StockQuoteSubscriber(2000L));
    /**
     * Lets onResume restart polling only after a real pause, not on the first resume, when
     * bindQuote has not yet started it.
     */
    private boolean wasPaused = false;
    private boolean serviceBound = false;

    /**
     * Passes the bound service to pollScheduler, and null once the service disconnects.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires that MessageService returns a LocalBinder from its bind.
            messageService = (MessageService) ((LocalBinder) service).getService();
            attachService(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            attachService(null);
        }
    };

    /**
     * The quote goes into the arguments so that onCreate can read it back when the framework
     * re-creates the fragment.
     */
    public static BigDealFragment newInstance(StockQuote stockQuote) {
        BigDealFragment fragment = new BigDealFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", stockQuote);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Kept empty and public because the framework re-creates fragments through it.
     */
    public BigDealFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_big_deal_list, container, false);
        // Runs before rootView is returned, and relies on rootView already being assigned.
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        colorHelper = StockColorHelper.getInstance();
        Intent intent = new Intent(getActivity(), MessageService.class);
        // The result is kept so that onDestroyView unbinds only a binding that was accepted.
        serviceBound = getActivity().bindService(intent, serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    public void initViews() {
        stockNameView = (TextView) rootView.findViewById(R.id.big_deal_stock_name);
        stockPriceView = (TextView) rootView.findViewById(R.id.big_deal_stock_price);
        stockChangeView = (TextView) rootView.findViewById(R.id.big_deal_stock_change);
        stockPercentView = (TextView) rootView.findViewById(R.id.big_deal_stock_percent);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_refresh_layout_big_deal);
        refreshLayout.setEnableLoadMore(true);
        // pull-to-refresh and load-more listeners of the refresh layout
        refreshLayout.setOnRefreshListener((com.scwang.smartrefresh.layout.listener.OnRefreshListener) layout -> {
            this.onRefreshFunds(layout);
        });
        refreshLayout.setOnLoadMoreListener((com.scwang.smartrefresh.layout.listener.OnLoadMoreListener) layout -> {
            this.onLoadMoreFunds(layout);
        });

        listView = (ListView) rootView.findViewById(R.id.big_deal_list_view);
        // The adapter must exist before setupFundList, because the presenter is built with it.
        adapter = new BigDealAdapter(getContext(), quote);
        listView.setAdapter(adapter);
        setupFundList();
        // Runs last and reads quote.symbol, so it needs the argument quote to be non-null.
        fetchQuote();
    }

    private void onRefreshFunds(@NonNull RefreshLayout layout) {
        // The layout passed to the listener is ignored; the field is always the one refreshed.
        this.refreshFunds(this.refreshLayout);
    }

    private void onLoadMoreFunds(@NonNull RefreshLayout layout) {
        this.loadMoreFunds(this.refreshLayout);
    }

    /**
     * The presenter is kept across view re-creation with its filled list. For example, a list
     * already holding 20 deals is only rebound to the adapter and not reloaded.
     */
    private void setupFundList() {
        if (this.fundSubpage == null) {
            this.fundSubpage = new BigDealPresenter(this.bigDeals, this.quote, this.adapter);
        }

        this.adapter.setData(this.bigDeals);

        if (this.bigDeals.size() == 0) {
            this.refreshFunds(this.refreshLayout);
        }
    }

    public void refreshFunds(SmartRefreshLayout layout) {
        this.fundSubpage.refresh(layout);
    }

    public void loadMoreFunds(SmartRefreshLayout layout) {
        this.fundSubpage.loadMore(layout);
    }

    private void fetchQuote() {
        new SNBFRequestPolicy()
                .setPriority(SNBFRequestPolicy.Priority.HIGH);
        ApiManager.peekInstance();
        ApiManager.getHttpClient()
                .fetchStockQuote(quote.symbol, new ClientCallback<StockQuote>(this) {
                    @Override
                    public void onError(SNBFClientException exception) {
                        // On failure the header stays unfilled and polling is not started.
                        ToastUtils.show(getString(R.string.net_error));
                    }

                    @Override
                    public void onResponse(StockQuote stockQuote) {
                        bindQuote(stockQuote);
                    }
                });
    }

    private void bindQuote(final StockQuote stockQuote) {
        // A null response is ignored, leaving quote and the header unchanged.
        if (stockQuote != null) {
            quote = stockQuote;
            refreshViews();
            SafeClickListener onClickListener = new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    // Opens the detail screen for the received quote, not for later polled
                    // updates.
                    StockDetailActivity.start(getContext(), new Stock(stockQuote));
                }
            };
            onClickListener.setInterval(1000L);
            rootView.findViewById(R.id.big_deal_stock_info_layout).setOnClickListener(onClickListener);
            // Polling starts only after a quote has been received, so the subscription is built
            // from fresh data.
            startPolling();
            // The tracking event carries the received symbol.
            TrackEvent event = new TrackEvent(2809, 1);
            event.addProperty("symbol", stockQuote.symbol);
            EventTracker.track(event);
        }
    }

    private void startPolling() {
        // The subscription is bound before start, so the controller has the current quote when it
        // begins.
        schedulePollTask();
        pollScheduler.start();
    }

    private void schedulePollTask() {
        // Built from the current quote field; 4 is passed through to the subscription unchanged.
        StockSubscription subscription = new StockSubscription(quote, 4);
        pollScheduler.bindSubscription(subscription);
    }

    private void stopPolling() {
        pollScheduler.stop();
    }

    /**
     * Also called with null on disconnect, which hands the controller no connection.
     */
    public void attachService(MessageService messageService) {
        pollScheduler.bindConnection(messageService);
    }

    @Override
    public void onPause() {
        super.onPause();
        wasPaused = true;
        stopPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (wasPaused) {
            // Calls schedulePollTask again, so the subscription uses quote as it stands after any
            // updates.
            startPolling();
        }
        wasPaused = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // serviceBound records whether bindService succeeded, so this unbinds even when the
        // connection never came up.
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    public void onQuoteChanged(QuoteUpdate update) {
        // Updates for other symbols are ignored; matching ones merge into quote and redraw the
        // header.
        if (TextUtils.equals(update.symbol, quote.symbol)) {
            quote.updateFromQuote(update);
            refreshViews();
        }
    }

    private void refreshViews() {
        // Needs colorHelper from onViewCreated and the views from initViews before it is called.
        stockNameView.setText(quote.name);
        stockPriceView.setText(StockTypeUtils.formatPrice(quote.getTickSize(), quote.current));
        // Price color comes from comparing current with last close; for example, current 10.5
        // against last close 10.0 picks the rise color, and equal values pick the flat color.
        if (quote.getCurrent() > quote.getLastClose()) {
            stockPriceView.setTextColor(colorHelper.getRiseColor());
        } else if (quote.getCurrent() < quote.getLastClose()) {
            stockPriceView.setTextColor(colorHelper.getFallColor());
        } else {
            stockPriceView.setTextColor(colorHelper.getFlatColor());
        }
        stockChangeView.setText(NumberFormatUtil.format(quote.change));
        // Change and percent take their colors from getColor applied to their own values, not from
        // the price comparison.
        stockChangeView.setTextColor(colorHelper.getColor(quote.change));
        // Percent is formatted with 2 passed as the second argument, unlike change.
        stockPercentView.setText(NumberFormatUtil.format(quote.percent, 2));
        stockPercentView.setTextColor(colorHelper.getColor(quote.percent));
    }
}

/*
 * Shows one stock's dragon-tiger records as a paged list under a K-line chart. onCreate reads the
 * quote from the arguments. onCreateView wires the list, adapter and load-more footer, starts
 * loading, then attaches or reuses the chart fragment and requests a fresh quote for it. One items
 * list is shared by this fragment, its DragonTigerLoader and the adapter, so the loader's writes
 * show in the list after a notify. switchStock moves everything to another stock: it replaces the
 * quote, empties that list, and repeats the load and the quote fetch.
 */
package com.sollenex.android.stock.fund.longhu;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.preferences.IndicatorSettingsHelper;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.foundation.http.SNBFSSLHandshakeException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;
import com.sollenex.android.stock.LongHuListDetailActivity;
import com.sollenex.android.stock.cache.TimeSharingRepository;
import com.sollenex.android.stock.model.FundDragonTigerBean;
import com.sollenex.android.stockchart.fragment.KlineChartFragment;
import com.sollenex.android.stockchart.model.KlineSetting;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

public class DragonTigerListFragment extends BaseFragment {

    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private DragonTigerLoader loader;
    private ListView listView;
    private DragonTigerAdapter adapter;
    private StockQuote quote;
    /**
     * Never reassigned, so the loader and adapter keep pointing at this same list across view
     * rebuilds and stock switches.
     */
    private ArrayList<ArrayList<FundDragonTigerBean>> items = new ArrayList<>();
    private KlineChartFragment chartFragment;
    public List<String> tags = new ArrayList<>();

    public static DragonTigerListFragment newInstance(StockQuote quote) {

        DragonTigerListFragment fragment = new DragonTigerListFragment();
        Bundle args = new Bundle();
        args.putParcelable("quote", quote);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            quote = getArguments().getParcelable("quote");
        }
        // onCreate runs once per fragment instance, so the list holds a single "0" even when the
        // view is rebuilt; this same list object goes to the adapter and on to each row's bind.
        tags.add("0");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_longhu_list, container, false);
        initViews();
        initChart();
        return rootView;
    }

    public void initViews() {
        refreshLayout = rootView.findViewById(R.id.smart_refresh_layout_long_hu);
        // Pull-to-refresh is off; the first page comes from loadData and later pages from the
        // load-more footer.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) layout -> onLoadMore(layout));

        listView = rootView.findViewById(R.id.long_hu_list_view);
        adapter = new DragonTigerAdapter(getContext(), quote, tags);
        listView.setAdapter(adapter);

        FrameLayout chartContainer = rootView.findViewById(R.id.long_hu_chart_fragment_container);
        ViewGroup.LayoutParams layoutParams = chartContainer.getLayoutParams();
        // Multiplying before dividing keeps integer precision: a 1920 px tall screen gives 1920 *
        // 27 / 100 = 518 px for the chart.
        layoutParams.height = DisplayUtils.getScreenHeight(getContext()) * 27 / 100;

        // Runs after the adapter and refresh layout are assigned, since loadData hands both to the
        // loader.
        loadData();

    }

    // Triggered by the refresh layout; loads the next page into the list
    private void onLoadMore(RefreshLayout layout) {
        // Passes the fragment's current quote, so after switchStock the next pages come from the
        // new symbol.
        loadMore(refreshLayout, this.quote);
    }

    private void initChart() {
        // Looks for a chart fragment the child manager may already hold under this tag, so a
        // rebuilt view reuses it instead of adding a second one.
        chartFragment = (KlineChartFragment) getChildFragmentManager().findFragmentByTag("long_hu_chart_fragment_tag");

        if (null == chartFragment) {
            Bundle extras = new Bundle();
            extras.putParcelable("extra_stock", StockUtils.toChartStock(quote));
            chartFragment = new KlineChartFragment();
            chartFragment.setArguments(extras);
            chartFragment.setRepository(new TimeSharingRepository(this));
            // Both casts require the host activity to be a LongHuListDetailActivity; any other
            // host throws ClassCastException here.
            chartFragment.hostListener = (LongHuListDetailActivity) getActivity();
            chartFragment.hostCallback = (LongHuListDetailActivity) getActivity();


            //如果当前上下文已经onResume，需要替换即可
            if (((AppBaseActivity) getActivity()).isPageResumed()) {
                FragmentManager manager = getChildFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.long_hu_chart_fragment_container, chartFragment, "long_hu_chart_fragment_tag");
                transaction.commit();
            }

            chartFragment.setKlineSettingProvider(new KlineChartFragment.KlineSettingProvider() {
                @Override
                public KlineSetting provideKlineSetting() {
                    return IndicatorSettingsHelper.getKlineSetting(getActivity());
                }
            });

        }

        // Requested for a new chart and a reused one alike.
        fetchQuote(false);
    }

    private void loadData() {
        // The loader is created once and keeps the same items list, so switchStock only needs to
        // clear that list. A rebuilt view's adapter replaces the one it notifies.
        if (null == loader) {
            loader = new DragonTigerLoader(items, quote, adapter);
        }
        loader.adapter = adapter;
        adapter.setItems(items);
        // Only an empty list starts a network load. A rebuilt view whose list still holds data
        // shows it as is, while switchStock empties the list first so that a new first page is
        // fetched.
        if (0 == items.size()) {
            refresh(refreshLayout, this.quote);
        }
    }

    public void refresh(SmartRefreshLayout smartRefreshLayout, StockQuote quote) {
        // Needs loadData to have run first, since loader is created there and is null before that.
        loader.refresh(smartRefreshLayout, quote);
    }


    public void loadMore(SmartRefreshLayout smartRefreshLayout, StockQuote quote) {
        loader.loadMore(smartRefreshLayout, quote);
    }


    private void fetchQuote(final boolean animate) {
        SNBFRequestPolicy policy = new SNBFRequestPolicy();
        policy.setPriority(SNBFRequestPolicy.Priority.HIGH);
        ApiManager.peekInstance();
        ApiManager.getHttpClient().getStockQuote(quote.symbol, new ClientCallback<StockQuote>(DragonTigerListFragment.this) {
            @Override
            public void onErrorResponse(SNBFClientException e) {
                // Only network, timeout and SSL handshake failures show a toast; other errors are
                // dropped.
                if (e instanceof SNBFNetworkException || e instanceof SNBFTimeoutException
                        || e instanceof SNBFSSLHandshakeException) {
                    ToastUtils.showToast(getString(R.string.net_error));
                }

            }

            @Override
            public void onResponse(StockQuote fetchedQuote) {
                updateQuote(fetchedQuote, animate);
            }
        });
    }

    private void updateQuote(StockQuote fetchedQuote, boolean animate) {
        // Each guard drops a response the screen can no longer use: the fragment is detached,
        // there is no quote, or the response is for an older symbol. For example, after switching
        // from stock A to B while A's request is still in flight, A's response fails the symbol
        // check and B's chart is left alone.
        if (!isAdded()) {
            return;
        }
        if (null == fetchedQuote) {
            return;
        }
        if (!TextUtils.equals(fetchedQuote.symbol, quote.symbol)) {
            return;
        }
        quote = fetchedQuote;

        chartFragment.updateStock(StockUtils.toChartStock(fetchedQuote), animate, "longhu", "");
    }

    public void switchStock(StockQuote newQuote) {
        quote = newQuote;
        // Clearing must come before loadData, because its empty check is what starts the refresh
        // for the new stock.
        items.clear();
        loadData();
        fetchQuote(false);
    }
}

/*
 * Shows one option chain (calls or puts) for an underlying stock as a horizontally scrollable list
 * with a fixed first column, and reloads it every five seconds while the page is resumed and
 * visible. newInstance packs the quote, the call/put type and the orientation into the arguments,
 * and onViewCreated reads them back and builds the list. A caller must run loadOptions once:
 * polling only starts sending requests after a first response or error sets dataLoaded, and each
 * tick reuses the parameters stored by the last call. Each response is flattened into one row per
 * contract, may be filtered around the current price, goes to the shared adapter, and scrolls the
 * list near the current price once. Tapping a row opens that contract's detail page, horizontal or
 * vertical according to the orientation flag.
 */
package com.sollenex.stock.option.callput;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.rensara.framework.router.Router;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.utils.RxUtil;
import com.sollenex.android.commonui.utils.DisplayHelper;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.commonui.widget.HorizontalPortfolioListView;
import com.sollenex.android.commonui.widget.NewPortfolioListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.stock.StockApi;
import com.sollenex.stock.option.adapter.OptionPutAdapter;
import com.sollenex.stock.option.filter.OptionFilter;
import com.sollenex.stock.option.model.OptionChain;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.R;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

/**
 * The fields are shared between lifecycle callbacks, the polling timer and the network callbacks;
 * most are filled in onViewCreated or loadOptions.
 */
public class CallAndPutListFragment extends BaseFragment {
    private NewPortfolioListView listView;
    private HorizontalPortfolioListView horizontalListView;
    private View headView;
    //正股股价
    private StockQuote quote;
    /**
     * Chooses which detail route a row tap opens, and the bundle layout that route gets.
     */
    private boolean horizontal;
    private LinearLayout layout;
    private LinearLayout headLayout;
    private OptionPutAdapter adapter;
    private String symbol;
    private String expirationDate;
    private String putCallInd;
    /**
     * Holds the rows now in the adapter; after price filtering it is replaced by the filtered
     * list, so tap positions and scroll targets index the same rows the adapter shows.
     */
    private List<OptionChain> options;
    //滚动状态
    private int scrollState;
    //是否可见
    private boolean userVisible;
    //接口刷新Subscription
    private Subscription refreshSubscription = null;
    //按照行权价筛选
    private boolean filterByPrice;
    private boolean includeAll;
    //数据是否加载完
    private boolean dataLoaded = false;
    //展示“空页面”
    private View emptyView;
    //展示“网络错误”
    private View networkErrorView;
    //展示“暂无数据”
    private View emptyDataView;
    //标记是否已经滚动至定位到行权价
    private boolean hasScrolledToPrice;

    /**
     * The keys written here are the ones onViewCreated reads back, so they must change together.
     */
    public static CallAndPutListFragment newInstance(StockQuote quote, String putCallInd, boolean horizontal){
        CallAndPutListFragment fragment = new CallAndPutListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_stock",quote);
        bundle.putString("type",putCallInd);
        bundle.putBoolean("orientation", horizontal);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_option_call_and_put_list,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, quote and symbol stay null until setQuote or loadOptions supplies
        // them.
        if (getArguments() != null) {
            quote = getArguments().getParcelable("extra_stock");
            if (quote != null) {
                symbol = quote.symbol;
            }
            putCallInd = getArguments().getString("type");
            horizontal = getArguments().getBoolean("orientation");
        }
        layout = (LinearLayout) findViewByIdSafe(R.id.option_call_and_put_layout);
        listView = (NewPortfolioListView) findViewByIdSafe(R.id.option_call_and_put_list_view);
        // Pull-to-refresh is turned off, and the refresh listener set in initListView does
        // nothing; reloading happens only through loadOptions and polling.
        listView.setPullToRefreshEnabled(false);

        //空页面、暂无数据 网络错误
        emptyView = findViewByIdSafe(R.id.empty_view_for_option_list);
        // The network-error and no-data views are children of the empty view; the three show
        // methods switch between them and the list.
        networkErrorView = emptyView.findViewById(R.id.network_error_ll);
        emptyDataView = emptyView.findViewById(R.id.empty_data_ll);

        initListView();
    }

    /**
     * 展示空页面-数据列表
     */
    public void showListView(){
        // Before onViewCreated these views are null, so an early call does nothing instead of
        // throwing.
        if(emptyDataView!=null && networkErrorView!=null&&listView!=null){
            emptyDataView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示空页面-网络错误
     */
    public void showNetworkError(){
        if(emptyDataView!=null && networkErrorView!=null&&listView!=null){
            emptyDataView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * 展示空页面-暂无数据
     */
    public void showEmptyData(){
        if(emptyDataView!=null && networkErrorView!=null&&listView!=null){
            emptyDataView.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a vertical container holding the header, a one-pixel divider and the horizontal list,
     * then adds that container to the pull-to-refresh view; the header must exist before it is
     * given to the list as its fixed column.
     */
    private void initListView() {
        ListView listView1 = listView.getRefreshableView();
        listView1.setClipToPadding(false);
        listView1.setSelector(ResourceUtils.getDrawableFromAttr(R.attr.attr_listview_selector,
            getActivity().getTheme()));
        listView1.setDivider(null);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override public void onRefresh() {
            }
        });
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
            (ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Leaves a 50dp gap under the list content.
        layoutParams.setMargins(0,0,0,(int)DisplayHelper.dp2px(getContext(),50));
        linearLayout.setLayoutParams(layoutParams);

        headView = LayoutInflater.from(getContext()).inflate(R.layout.option_call_and_put_head
            ,null);
        headView.setVisibility(View.VISIBLE);
        headLayout = (LinearLayout)headView.findViewById(R.id.head);
        View divideView = new View(getContext());
        divideView.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 1));
        divideView.setBackgroundDrawable(ResourceUtils.getDrawableFromAttr(R.attr.attr_bg, getActivity().getTheme()));

        linearLayout.addView(headView);
        linearLayout.addView(divideView);

        horizontalListView = new HorizontalPortfolioListView(getContext());
        horizontalListView.setDivider(null);
        horizontalListView.setVerticalScrollBarEnabled(false);
        // The header's row layout becomes the list's fixed column before setupFixedColumnTouch is
        // called further down.
        horizontalListView.fixedColumn = headLayout;
        if (horizontalListView.getParent() != null) {
            ((ViewGroup) horizontalListView.getParent()).removeView(horizontalListView);
        }
        linearLayout.addView(horizontalListView, ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
        horizontalListView.setupFixedColumnTouch();
        listView.addView(linearLayout);

        // The adapter field outlives the view, so a rebuilt view reuses the same adapter and its
        // data.
        if (adapter == null) {
            adapter = new OptionPutAdapter(getContext());
        }
        horizontalListView.setAdapter(adapter);
        horizontalListView.setFixedFirstColumnWidth((int)DisplayHelper.dp2px(getContext(),60));
        horizontalListView.setScrollLimitedWidth((int) DisplayHelper.dp2px(getContext(),1500));
        // Passes each horizontal scroll offset to the adapter so the rows follow the header's
        // scroll position.
        horizontalListView.setOnHorizontalScrollChangedListener(new HorizontalPortfolioListView
            .OnHorizontalScrollChangedListener() {
            @Override public void onScrollChanged(int l) {
                adapter.onHorizontalScroll(l);
            }
        });
        horizontalListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
                CallAndPutListFragment.this.scrollState = scrollState;
            }

            @Override public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {

            }
        });

        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
                // Ignores taps when there are no rows or the tapped row has no contract; each row
                // built by loadOptions holds exactly one contract, so index 0 is that row's
                // contract.
                if(options == null
                    || options.size() <= 0
                    || options.get(position).getContracts() == null
                    || options.get(position).getContracts().size() <= 0
                    ){
                    return;
                }
                // The horizontal detail page receives a one-element list of quotes starting at
                // index 0; the vertical page receives a single Stock plus the underlying symbol,
                // and both are given type 7.
                if(horizontal){
                    ArrayList<StockQuote> stockQuoteArrayList = new ArrayList<>();
                    StockQuote stockQuote = new StockQuote();
                    stockQuote.underlyingSymbol = options.get(position).getContracts().get(0).getUnderlyingSymbol();
                    stockQuote.symbol = options.get(position).getContracts().get(0).getSymbol();
                    stockQuote.type = 7;
                    stockQuoteArrayList.add(stockQuote);
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList("extra_stock_list",stockQuoteArrayList);
                    bundle.putInt("extra_stock_index",0);
                    Router.navigate(getActivity(),"/stock_horizontal_detail",bundle);
                }else {
                    Stock stock = new Stock(options.get(position).getContracts().get(0).getSymbol());
                    String underlyingSymbol = options.get(position).getContracts().get(0).getUnderlyingSymbol();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_stock",stock);
                    bundle.putString("extra_stock_underline_symbol",
                        underlyingSymbol);
                    bundle.putInt("extra_stock_type",7);
                    Router.navigate(getActivity(),"/stock_detail",bundle);
                }
                // The tracking event fires after navigation in both branches.
                EventTracker.track(new TrackEvent(2804, 5));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //开始刷新期权链
        if (userVisible) {
            startPolling();
        } else {
            stopPolling();
        }
    }

    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        this.userVisible = isVisibleToUser;
        // When the hint arrives before the fragment is resumed, only the flag is stored and
        // onResume acts on it later.
        if (isResumed() && isVisibleToUser) {
            // While resumed, showing the page polls and hiding it stops.
            startPolling();
        } else if (isResumed()) {
            stopPolling();
        }
    }

    public void startPolling() {
        // Cancelling first keeps a single timer running, even when called again from both onResume
        // and setUserVisibleHint.
        stopPolling();
        // The first tick runs at once and then every five seconds; each tick repeats the last
        // request with isRefresh true, so a filtered list keeps its scroll position.
        refreshSubscription = RxUtil.INSTANCE.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                if (dataLoaded){
                    loadOptions(symbol, expirationDate, putCallInd, filterByPrice, includeAll, true);
                }
            }
        }, 0, 5, TimeUnit.SECONDS);
    }

    public void stopPolling() {
        //停止刷新期权链
        if(refreshSubscription != null){
            // The reference is kept after unsubscribing; startPolling overwrites it with the next
            // subscription.
            refreshSubscription.unsubscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止刷新期权链
        stopPolling();
    }

    //filterByPrice 为true时按正股价格筛选,false显示全部
    public void loadOptions(String symbol, String expirationDate, String
        putCallInd, final boolean filterByPrice, final boolean includeAll, final boolean isRefresh) {
        // Storing the arguments lets each polling tick send the same request again.
        this.symbol = symbol;
        this.expirationDate = expirationDate;
        this.putCallInd = putCallInd;
        this.filterByPrice = filterByPrice;
        this.includeAll = includeAll;
        StockApi.getOptionChain(symbol, expirationDate, putCallInd, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject jsonObject) {
                // Setting the flag first means even an empty answer lets polling start.
                dataLoaded = true;
                JsonObject data = jsonObject.getAsJsonObject("data");
                // A response without a data object shows the no-data view and leaves the current
                // rows as they are.
                if(data==null){
                    //返回值为空
                    showEmptyData();
                    return;
                }
                // A "{}" data object shows the empty state and still marks the data as loaded.
                if (!(data.toString().equals("{}") || data.toString().equals("null"))) {
                    String underlyingSymbol = JsonUtils.getString(data, "underlying_symbol");
                    String putCallInd = JsonUtils.getString(data, "put_call_ind");
                    String expirationDate = JsonUtils.getString(data, "expiration_date");

                    // Flattens the items object, whose keys are strike prices and whose values are
                    // contract arrays, into one row per contract; for example {"150.0":[a,b]}
                    // gives two rows at strike 150.0, holding a and b respectively, in the order
                    // the keys appear in the JSON.
                    options = new ArrayList<>();
                    JsonObject items = data.getAsJsonObject("items");
                    for (Map.Entry<String, JsonElement> item : items.entrySet()) {
                        String strikePriceString = item.getKey();
                        JsonElement contractsJsonElement = item.getValue();
                        Type classOfT = new TypeToken<List<OptionChain.Contracts.Contract>>() {
                        }.getType();
                        List<OptionChain.Contracts.Contract> contracts = GsonProvider.INSTANCE.getGson().fromJson(contractsJsonElement
                            .toString(), classOfT);
                        for (int i = 0; i < contracts.size(); i++) {
                            OptionChain optionChain = new OptionChain();
                            optionChain.setUnderlyingSymbol(underlyingSymbol);
                            optionChain.setPutCallInd(putCallInd);
                            optionChain.setExpirationDate(expirationDate);
                            // The strike comes from parsing the key, so a key that is not numeric
                            // makes Double.valueOf throw a NumberFormatException.
                            optionChain.setStrikePrice(Double.valueOf(strikePriceString).doubleValue());
                            List<OptionChain.Contracts.Contract> list = new ArrayList<>();
                            list.add(contracts.get(i));
                            optionChain.setContracts(list);
                            options.add(optionChain);
                        }
                    }

                    if(options.size() == 0){
                        //当期期权链列表为空
                        showEmptyData();
                        return;
                    }

                    // The list is made visible again only when an earlier empty or error state had
                    // hidden it.
                    if(listView!=null && listView.getVisibility() == View.GONE){
                        //展示期权链列表
                        showListView();
                    }

                    // Filtering uses the stored quote's current price; if nothing is left, the
                    // no-data view is shown and the unfiltered rows stay in the field but not in
                    // the adapter.
                    if (filterByPrice) {
                        List<OptionChain> optionChains = OptionFilter.filterOptions(options, quote
                            .current);
                        if(optionChains.size() == 0){
                            //当期期权链列表为空
                            showEmptyData();
                            return;
                        }
                        adapter.setData(optionChains, quote);
                        options = optionChains;
                    } else {
                        adapter.setData(options, quote);
                    }
                    adapter.notifyDataSetChanged();
                    // Runs after every load, but only scrolls on the first load that finds a
                    // strike range containing the current price.
                    scrollToCurrentPrice();
                    // On a first (non-refresh) filtered load this jump to the top comes after, and
                    // replaces, the scroll to the current price.
                    if(filterByPrice){
                        if(!isRefresh){
                            horizontalListView.setSelection(0);
                        }
                    }
                } else {
                    showEmptyData();
                }
                // Reached only on the non-empty and empty-object paths; the early returns above
                // rely on the assignment at the top of the callback.
                dataLoaded = true;
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                // An error also sets the flag, so polling keeps retrying after a failed first
                // load.
                dataLoaded = true;
                showNetworkError();
            }
        });
    }

    /**
     * Only the adapter gets the new quote; the quote field used for filtering and scrolling
     * changes only through setQuote or the arguments.
     */
    public void refreshQuote(StockQuote quote) {
        if (quote != null && adapter != null) {
            adapter.updateQuote(quote);
        }
    }

    /**
     * The new quote takes effect on the next load's filter and scroll; the adapter keeps its old
     * quote until refreshQuote or the next setData.
     */
    public void setQuote(StockQuote quote) {
        this.quote = quote;
    }

    /**
     * Finds the first i where strike[i] < current <= strike[i+1], so the rows are expected in
     * ascending strike order. For strikes 100, 105, 110, 115, 120 and a current price of 112, i is
     * 2. If the price is below the first strike or above the last, nothing matches and the flag
     * stays false, so a later load tries again.
     */
    private void scrollToCurrentPrice(){
        if(options.size()<=0 || quote==null ||quote.current == 0.0
            ){
            return;
        }
        double currentPrice = quote.current;
        for(int i=0;i<options.size();i++){
            int nextIndex = i+1;
            if(nextIndex < options.size()){
                if(options.get(i).getStrikePrice() < currentPrice
                    && options.get(nextIndex).getStrikePrice() >= currentPrice
                    && !hasScrolledToPrice
                    ) {
                    int firstVisibleItem = horizontalListView.getFirstVisiblePosition();
                    int lastVisibleItem = horizontalListView.getLastVisiblePosition();
                    //布局高度
                    int itemHeight = (int)DisplayHelper.dp2px(getContext(),50);
                    //listview总共布局高度
                    int totalHeight = horizontalListView.getHeight();
                    //屏幕上显示的item数目
                    int screenItemCount = 0;
                    // When no row has been laid out yet, the visible count is estimated from the
                    // list height divided by a 50dp row.
                    if(lastVisibleItem>0){
                        screenItemCount = lastVisibleItem-firstVisibleItem;
                    }else{
                        screenItemCount = totalHeight/itemHeight;
                    }
                    // Centres the target row: with i = 20 and rows 0 to 8 visible, the count is 8
                    // and row 16 is selected, which puts row 20 near the middle; a result of zero
                    // or less leaves the list at the top.
                    int positionIn = i-screenItemCount/2;
                    Logger.INSTANCE.debug("listview height："+totalHeight+"itemHeight:"+itemHeight+"screenItemCount:"+screenItemCount+"position:"+positionIn);
                    if(positionIn>0){
                        horizontalListView.setSelection(positionIn);
                    }
                    // The flag is set even when no scroll happened, so later loads never move the
                    // list again for this fragment instance.
                    hasScrolledToPrice = true;
                    break;
                }
            }

        }
    }
}

/*
 * Shows one option chain (one put/call type for an underlying and an expiration) as a list whose
 * first column stays fixed while the other columns scroll sideways. newInstance supplies the
 * quote, the put/call type and the orientation as arguments. loadOptionChain fetches the chain
 * through StockApi, turns each key of the response's "items" object into an OptionChain row and
 * hands the rows to OptionAllAdapter. While the page is resumed and visible, a 5-second periodic
 * task repeats the last query, but only after some load has set loaded. Clicking a contract opens
 * its detail page, using the landscape or portrait route depending on the orientation flag.
 */
package com.sollenex.stock.option.callput;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.rensara.framework.router.navigation.RouteNavigator;
import com.rensara.framework.router.ServiceRouter;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.utils.RxUtil;
import com.sollenex.android.commonui.base.AttrResolver;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.commonui.widget.NewPortfolioListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.app.AppService;
import com.sollenex.stock.StockApi;
import com.sollenex.stock.option.adapter.OptionAllAdapter;
import com.sollenex.stock.option.model.OptionChain;
import com.sollenex.stock.option.widget.HorizontalOptionListView;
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

public class OptionListFragment extends BaseFragment {

    /**
     * Argument keys; EXTRA_QUOTE is also the bundle key when opening a contract's portrait detail
     * page.
     */
    private static final String EXTRA_QUOTE = "extra_stock";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_ORIENTATION = "orientation";

    private RelativeLayout layout;
    private NewPortfolioListView listView;

    private View emptyView;
    private View networkErrorView;
    private View emptyDataView;
    private HorizontalOptionListView horizontalList;
    private OptionAllAdapter adapter;
    /**
     * Latest scroll state reported by horizontalList's scroll listener.
     */
    private int scrollState;

    /**
     * The last query: loadOptionChain overwrites these three and the periodic reload repeats them,
     * so expirationDate stays null until a caller passes one.
     */
    private String underlyingSymbol;
    private String expirationDate;
    private String putCallInd;
    private StockQuote quote;
    private List<OptionChain> optionGroups;
    /**
     * Set from the orientation argument; the click handlers use it to choose the landscape or
     * portrait detail route.
     */
    private Boolean landscape;
    /**
     * Set by the first response or error; until then the periodic task does nothing, so the first
     * load must come from a caller of loadOptionChain.
     */
    private boolean loaded = false;
    /**
     * Handle of the periodic reload, replaced on each startRefresh.
     */
    private Subscription refreshSubscription = null;
    private View headView;
    private LinearLayout headLayout;
    /**
     * Set once scrollToCurrentPrice has scrolled, so later reloads keep the user's position.
     */
    private boolean highlighted;
    /**
     * Last value passed to setUserVisibleHint; onResume reads it to decide whether to poll.
     */
    private boolean userVisible;

    /**
     * Passing true for orientation makes contract clicks use the landscape detail route.
     */
    public static OptionListFragment newInstance(StockQuote quote, String type, boolean orientation) {
        OptionListFragment fragment = new OptionListFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_QUOTE, quote);
        args.putString(EXTRA_TYPE, type);
        args.putBoolean(EXTRA_ORIENTATION, orientation);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_option_all_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments the quote, symbol, type and orientation all stay unset.
        if (getArguments() != null) {
            quote = getArguments().getParcelable(EXTRA_QUOTE);
            if (quote != null) {
                underlyingSymbol = quote.symbol;
            }
            putCallInd = getArguments().getString(EXTRA_TYPE);
            landscape = getArguments().getBoolean(EXTRA_ORIENTATION);
        }

        layout = (RelativeLayout) findViewByIdSafe(R.id.option_all_layout);
        listView = (NewPortfolioListView) findViewByIdSafe(R.id.option_all_list_view);
        // Pull-to-refresh is off, and the list is refreshed by the periodic reload instead.
        listView.setPullToRefreshEnabled(false);

        emptyView = findViewByIdSafe(R.id.empty_view_for_option_list);
        // Both state views live inside emptyView; the three show methods toggle them against the
        // list.
        networkErrorView = emptyView.findViewById(R.id.network_error_ll);
        emptyDataView = emptyView.findViewById(R.id.empty_data_ll);

        setupList();
    }

    /**
     * Each show method does nothing until all three views exist, so a response that arrives before
     * onViewCreated leaves the screen unchanged.
     */
    public void showListView() {
        if (emptyDataView != null && networkErrorView != null && listView != null) {
            emptyDataView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    public void showNetworkError() {
        if (emptyDataView != null && networkErrorView != null && listView != null) {
            emptyDataView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    public void showEmptyData() {
        if (emptyDataView != null && networkErrorView != null && listView != null) {
            emptyDataView.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    private void setupList() {
        ListView listViewContent = listView.getRefreshableView();
        listViewContent.setClipToPadding(false);
        listViewContent.setSelector(AttrResolver.resolveDrawable(R.attr.attr_listview_selector, getActivity().getTheme()));
        listViewContent.setDivider(null);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });

        // The container placed in listView stacks the header row, a 1-pixel divider and
        // horizontalList, with a 50dp bottom margin.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams paramsLinear = new LinearLayout.LayoutParams(layoutParams);
        paramsLinear.setMargins(0, 0, 0, (int) DisplayUtils.dp2px(getContext(), 50));
        linearLayout.setLayoutParams(paramsLinear);

        headView = LayoutInflater.from(getContext()).inflate(R.layout.option_all_head, null);
        headView.setVisibility(View.VISIBLE);
        headLayout = (LinearLayout) headView.findViewById(R.id.head);

        View view = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        view.setLayoutParams(params);
        view.setBackgroundDrawable(AttrResolver.resolveDrawable(R.attr.attr_bg, getActivity().getTheme()));
        linearLayout.addView(headView);
        linearLayout.addView(view);

        horizontalList = new HorizontalOptionListView(getContext());
        horizontalList.setDivider(null);
        horizontalList.setVerticalScrollBarEnabled(false);
        // The header row is handed to horizontalList as its fixed column.
        horizontalList.fixedColumn = headLayout;
        if (horizontalList.getParent() != null) {
            ((ViewGroup) horizontalList.getParent()).removeView(horizontalList);
        }
        linearLayout.addView(horizontalList, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        horizontalList.setupTouchListener();
        listView.addView(linearLayout);

        // An adapter that already exists is reused, so its data survives a rebuilt view.
        if (adapter == null) {
            adapter = new OptionAllAdapter(getContext());
        }
        horizontalList.setAdapter(adapter);
        horizontalList.setFixedFirstColumnWidth((int) DisplayUtils.dp2px(getContext(), 60));
        horizontalList.setScrollLimitedWidth((int) DisplayUtils.dp2px(getContext(), 1600));
        // Each horizontal scroll offset is forwarded to the adapter.
        horizontalList.setOnHorizontalScrollChangedListener(new HorizontalOptionListView.OnHorizontalScrollChangedListener() {
            @Override
            public void onScrolled(int initX) {
                adapter.setScrollX(initX);
            }
        });

        horizontalList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                OptionListFragment.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // A row's first and second contracts are items 0 and 1 of that OptionChain, and a click
        // does nothing unless the row has that item.
        adapter.setOnContractClickListener(new OptionAllAdapter.OnContractClickListener() {
            @Override
            public void onFirstContractClick(View itemView, int position) {
                if (optionGroups != null && optionGroups.size() > 0 && optionGroups.get(position).getItems() != null && optionGroups.get(position).getItems().size() > 0) {
                    // Landscape opens the horizontal detail with a one-element StockQuote list at
                    // index 0; portrait opens /stock_detail with a Stock parcel.
                    if (landscape) {
                        ArrayList<StockQuote> listStock = new ArrayList<StockQuote>();
                        StockQuote stockQuote = new StockQuote();
                        stockQuote.underlyingSymbol = optionGroups.get(position).getItems().get(0).getUnderlyingSymbol();
                        stockQuote.symbol = optionGroups.get(position).getItems().get(0).getSymbol();
                        stockQuote.type = 7;
                        listStock.add(stockQuote);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("extra_stock_list", listStock);
                        bundle.putInt("extra_stock_index", 0);
                        RouteNavigator.navigate(getActivity(), "/stock_horizontal_detail", bundle);
                    } else {
                        Stock stock = new Stock(optionGroups.get(position).getItems().get(0).getSymbol());
                        String optionUnderlyingSymbol = optionGroups.get(position).getItems().get(0).getUnderlyingSymbol();
                        stock.setType(7);
                        stock.setUnderlyingSymbol(optionUnderlyingSymbol);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(EXTRA_QUOTE, stock);
                        RouteNavigator.navigate(getActivity(), "/stock_detail", bundle);
                    }
                    EventTracker.track(new TrackEvent(2804, 5));
                }
            }

            @Override
            public void onSecondContractClick(View itemView, int position) {
                if (optionGroups != null && optionGroups.size() > 0 && optionGroups.get(position).getItems() != null && optionGroups.get(position).getItems().size() > 1) {
                    if (landscape) {
                        ArrayList<StockQuote> listStock = new ArrayList<StockQuote>();
                        StockQuote stockQuote = new StockQuote();
                        stockQuote.underlyingSymbol = optionGroups.get(position).getItems().get(1).getUnderlyingSymbol();
                        stockQuote.symbol = optionGroups.get(position).getItems().get(1).getSymbol();
                        stockQuote.type = 7;
                        listStock.add(stockQuote);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("extra_stock_list", listStock);
                        bundle.putInt("extra_stock_index", 0);
                        RouteNavigator.navigate(getActivity(), "/stock_horizontal_detail", bundle);
                    } else {
                        // Unlike the first contract, this path sends the underlying symbol and
                        // type as separate bundle extras instead of setting them on the Stock.
                        Stock stock = new Stock(optionGroups.get(position).getItems().get(1).getSymbol());
                        String optionUnderlyingSymbol = optionGroups.get(position).getItems().get(1).getUnderlyingSymbol();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(EXTRA_QUOTE, stock);
                        bundle.putString("extra_stock_underline_symbol", optionUnderlyingSymbol);
                        bundle.putInt("extra_stock_type", 7);
                        RouteNavigator.navigate(getActivity(), "/stock_detail", bundle);
                    }
                    EventTracker.track(new TrackEvent(2804, 5));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            startRefresh();
        } else {
            stopRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stored so a later onResume knows whether to start polling.
        this.userVisible = isVisibleToUser;
        // A page shown or hidden while resumed starts or stops its polling here.
        if (isResumed() && isVisibleToUser) {
            startRefresh();
        } else if (isResumed()) {
            stopRefresh();
        }
    }

    public void startRefresh() {
        // Cancelling any earlier schedule first keeps at most one periodic task from this fragment
        // running.
        stopRefresh();
        // If no "App" service is registered, nothing is scheduled and polling stays off.
        if ((AppService) ServiceRouter.getService("App") == null) {
            return;
        }
        // Reload the option chain every 5 seconds once the first load has finished
        refreshSubscription = RxUtil.scheduler.schedulePeriodically(new Action0() {
            @Override
            public void call() {
                if (loaded) {
                    loadOptionChain(underlyingSymbol, expirationDate, putCallInd);
                }
            }
        }, 0, 5, TimeUnit.SECONDS);
    }

    /**
     * Cancels the periodic reload; with none scheduled it does nothing.
     */
    public void stopRefresh() {
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefresh();
    }

    /**
     * Records the query so the periodic reload repeats it, then requests the chain; a successful
     * result replaces optionGroups entirely.
     */
    public void loadOptionChain(String symbol, String expiration_date, String put_call_ind) {
        underlyingSymbol = symbol;
        expirationDate = expiration_date;
        putCallInd = put_call_ind;

        StockApi.getOptionChain(symbol, expiration_date, put_call_ind, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                OptionListFragment.this.loaded = true;
                // getAsJsonObject returns null when the "data" key is absent.
                JsonObject data = response.getAsJsonObject("data");
                // A missing "data" object, or an empty "items" result, returns early; loaded is
                // already set, so later ticks reload.
                if (data == null) {
                    showEmptyData();
                    return;
                }
                // An empty or null "data" shows the empty state.
                if (data.toString().equals("{}") || data.toString().equals("null")) {
                    showEmptyData();
                } else {
                    // These group-level fields are copied into every OptionChain row.
                    String underlyingSymbol = JsonUtils.getString(data, "underlying_symbol");
                    String putCallInd = JsonUtils.getString(data, "put_call_ind");
                    String expirationDate = JsonUtils.getString(data, "expiration_date");
                    optionGroups = new ArrayList<>();
                    // Each key of "items" becomes one row in the response's key order: the key
                    // must be numeric text, since Double.valueOf parses it into the distance, and
                    // its value, a JSON array of contracts, becomes the row's items. For example,
                    // a key "150.0" holding two contracts gives a row with distance 150.0 and two
                    // items.
                    for (Map.Entry<String, JsonElement> item : data.getAsJsonObject("items").entrySet()) {
                        OptionChain optionGroupItem = new OptionChain();
                        optionGroupItem.setUnderlyingSymbol(underlyingSymbol);
                        optionGroupItem.setPutCallInd(putCallInd);
                        optionGroupItem.setExpirationDate(expirationDate);

                        String distance = item.getKey();
                        JsonElement element = item.getValue();
                        // An anonymous TypeToken subclass keeps the generic list type Gson needs
                        // to build Contract objects.
                        Type type = new TypeToken<List<OptionChain.Contracts.Contract>>() {
                        }.getType();
                        List<OptionChain.Contracts.Contract> items = GsonProvider.getGson().fromJson(element.toString(), type);
                        optionGroupItem.setDistance(Double.valueOf(distance));
                        optionGroupItem.setItems(items);
                        optionGroups.add(optionGroupItem);
                    }
                    if (optionGroups.size() == 0) {
                        showEmptyData();
                        return;
                    } else {
                        // Only a hidden list is switched back, for example after an earlier empty
                        // or error state.
                        if (listView != null && listView.getVisibility() == View.GONE) {
                            showListView();
                        }
                    }
                    if (adapter != null) {
                        // The adapter gets the new rows with the stored quote;
                        // scrollToCurrentPrice runs after every successful load but scrolls only
                        // once.
                        adapter.setData(optionGroups, quote);
                        adapter.notifyDataSetChanged();
                        scrollToCurrentPrice();
                    }
                }
                OptionListFragment.this.loaded = true;
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                // Errors also set loaded, so polling keeps retrying after a failed first load.
                OptionListFragment.this.loaded = true;
                showNetworkError();
            }
        });

    }

    /**
     * Only the adapter is updated; the quote field used by setData and scrollToCurrentPrice stays
     * as it was.
     */
    public void updateQuote(StockQuote quote) {
        if (quote != null && adapter != null) {
            adapter.updateQuote(quote);
        }
    }

    /**
     * Replaces the quote that the next load passes to the adapter and uses for scrolling; nothing
     * is redrawn here.
     */
    public void setQuote(StockQuote quote) {
        this.quote = quote;
    }

    // Scrolls the list once so that the row around the current price sits mid-screen
    private void scrollToCurrentPrice() {
        int optionSize = optionGroups.size();
        // This needs rows, a quote and a non-zero current price.
        if (optionSize > 0 && quote != null && quote.current != 0) {
            double current = quote.current;
            // Finds the first adjacent pair with distance[i] < current <= distance[i+1]; for
            // example, distances 140, 150, 160 with price 152 match at i = 1.
            for (int i = 0; i < optionSize; i++) {
                if (i + 1 < optionSize) {
                    double upDisten = optionGroups.get(i).getDistance();
                    double downDisten = optionGroups.get(i + 1).getDistance();
                    if (upDisten < current && downDisten >= current && !highlighted) {
                        int firstPos = horizontalList.getFirstVisiblePosition();
                        int lastPos = horizontalList.getLastVisiblePosition();
                        int itemDpHeight = (int) DisplayUtils.dp2px(getContext(), 100);
                        int dp_listHeight = horizontalList.getHeight();
                        // The visible row count comes from the visible range, or, before positions
                        // are known, from the list height divided by an assumed 100dp row; for
                        // example, first 3 and last 11 give 8.
                        int screenItemAccount = lastPos > 0 ? lastPos - firstPos : dp_listHeight / itemDpHeight;
                        // Centres row i: with i = 20 and 8 visible rows the target is 16, and a
                        // target of 0 or below selects the top.
                        int targetPosition = i - screenItemAccount / 2;
                        Logger.log("listview height：" + dp_listHeight + "itemHeight:" + itemDpHeight + "screenItemCount:" + screenItemAccount + "position:" + targetPosition);
                        if (targetPosition > 0) {
                            horizontalList.setSelection(targetPosition);
                        } else {
                            horizontalList.setSelection(0);
                        }
                        // Set only when a pair matched, so a later load can still scroll if this
                        // one found none.
                        highlighted = true;
                        break;
                    }
                }
            }
        }
    }
}

/*
 * Shows an option chain as a table of call and put rows for one underlying stock, with a
 * loading-state switch between the table, an empty-data view and a network-error view. Arguments
 * supply the quote, type and orientation, and initViews wires a list adapter whose rows open a
 * detail route when clicked. loadOptionData fetches the chain through StockApi, turns the "items"
 * map into rows, hands them to the adapter and scrolls once toward the current price. While the
 * page is resumed and visible, a 5-second timer repeats the last request, but only after some
 * earlier request has got a response or an error.
 */
package com.sollenex.stock.option.callput;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.rensara.framework.router.RouterManager;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.utils.RxUtil;
import com.sollenex.android.commonui.utils.DisplayHelper;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.stock.StockApi;
import com.sollenex.stock.option.adapter.OptionTAdapter;
import com.sollenex.stock.option.model.OptionChain;
import com.sollenex.stock.option.widget.SyncHorizontalScrollViewLeft;
import com.sollenex.stock.option.widget.SyncHorizontalScrollViewRight;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.R;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class OptionTFragment extends BaseFragment {
    private View optionTLayout;
    private View emptyView;
    private View networkErrorView;
    private View emptyDataView;
    private ListView listView;
    /**
     * Rebuilt on every non-empty response; in each row's items, index 0 is the call slot and index
     * 1, when present, is the put slot, and the click handlers read rows by list position.
     */
    private List<OptionChain> optionRows;
    private OptionTAdapter optionAdapter;
    // 是否可见
    private boolean visibleToUser;

    /**
     * Last request parameters, reused by the refresh timer; symbol is seeded from the arguments,
     * but expiration is only ever set by loadOptionData.
     */
    private String symbol;
    private String expiration;
    private String type;

    private boolean landscape;//用于确认是否为横屏页面

    // 是否加载过了数据
    private boolean dataLoaded = false;

    /**
     * Comes from the arguments or setQuote; passed to the adapter with each data set and used to
     * pick the scroll target.
     */
    private StockQuote stockQuote;
    // 是否已经滚动到当前价格
    private boolean hasScrolledToPrice;

    /**
     * Stays null until the first startRefresh.
     */
    private Subscription refreshSubscription = null;

    /**
     * The keys written here must match those read in onViewCreated.
     */
    public static OptionTFragment newInstance(StockQuote stockQuote, String type, boolean landScape) {

        Bundle args = new Bundle();
        OptionTFragment fragment = new OptionTFragment();
        args.putParcelable("extra_stock", stockQuote);
        args.putString("type", type);
        args.putBoolean("orientation", landScape);
        fragment.setArguments(args);
        return fragment;
    }

    public OptionTFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_option_t_list, container,
                false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the arguments lack a quote, symbol stays null until loadOptionData sets it.
        if (getArguments() != null) {
            stockQuote = getArguments().getParcelable("extra_stock");
            if (stockQuote != null) {
                symbol = stockQuote.symbol;
            }
            type = getArguments().getString("type");
            landscape = getArguments().getBoolean("orientation");
        }

        // Runs after inflation because every lookup in initViews goes through the fragment's view.
        initViews();
    }

    public void showOptionTable() {
        // Each show method makes exactly one of the three views visible; the null check lets a
        // response that arrives before initViews pass without touching views.
        if (emptyDataView != null && networkErrorView != null && optionTLayout != null) {
            emptyDataView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.GONE);
            optionTLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showNetworkError() {
        if (emptyDataView != null && networkErrorView != null && optionTLayout != null) {
            emptyDataView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
            optionTLayout.setVisibility(View.GONE);
        }

    }

    public void showEmptyData() {
        if (emptyDataView != null && networkErrorView != null && optionTLayout != null) {
            emptyDataView.setVisibility(View.VISIBLE);
            networkErrorView.setVisibility(View.GONE);
            optionTLayout.setVisibility(View.GONE);
        }
    }

    private void initViews() {
        emptyView = findViewByIdSafe(R.id.empty_view_for_option_list);
        // The error and empty views are children of emptyView, so state changes toggle these
        // children and never emptyView itself.
        networkErrorView = emptyView.findViewById(R.id.network_error_ll);
        emptyDataView = emptyView.findViewById(R.id.empty_data_ll);
        optionTLayout = findViewByIdSafe(R.id.option_t_layout);
        listView = (ListView) findViewByIdSafe(R.id.option_list_view);
        SyncHorizontalScrollViewLeft syncHorizontalScrollViewLeft = (SyncHorizontalScrollViewLeft) findViewByIdSafe(R.id.title_scroll_left);
        SyncHorizontalScrollViewRight syncHorizontalScrollViewRight = (SyncHorizontalScrollViewRight) findViewByIdSafe(R.id.title_scroll_right);

        optionAdapter = new OptionTAdapter(getContext());
        optionAdapter.setScrollViews(syncHorizontalScrollViewLeft, syncHorizontalScrollViewRight);


        listView.setAdapter(optionAdapter);
        optionAdapter.setOnOptionClickListener(new OptionTAdapter.OnOptionClickListener() {
            @Override
            public void onCallClick(View view, int position) {

                // A row needs at least one item; the call slot may be a blank Contract with no
                // symbol, in which case the click does nothing.
                if (optionRows != null && optionRows.size() > 0 && optionRows.get(position).getItems() != null && optionRows.get(position).getItems().size() > 0) {
                    if (TextUtils.isEmpty(optionRows.get(position).getItems().get(0).getSymbol()))
                        return;

                    // Landscape sends a one-element quote list with index 0 to the horizontal
                    // detail route; portrait sends a Stock plus its underlying symbol and type 7
                    // to the regular detail route.
                    if (landscape) {
                        ArrayList<Parcelable> stockArrayList = new ArrayList<>();
                        StockQuote stockQuote = new StockQuote();
                        stockQuote.underlyingSymbol = optionRows.get(position).getItems().get(0).getUnderlyingSymbol();
                        stockQuote.symbol = optionRows.get(position).getItems().get(0).getSymbol();
                        stockArrayList.add(stockQuote);

                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("extra_stock_list", stockArrayList);
                        bundle.putInt("extra_stock_index", 0);
                        RouterManager.INSTANCE.navigate(getActivity(), "/stock_horizontal_detail", bundle);
                    } else {
                        Stock stock = new Stock(optionRows.get(position).getItems().get(0).getSymbol());
                        String underline_symbol = optionRows.get(position).getItems().get(0).getUnderlyingSymbol();

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("extra_stock", stock);
                        bundle.putString("extra_stock_underline_symbol", underline_symbol);
                        bundle.putInt("extra_stock_type", 7);

                        RouterManager.INSTANCE.navigate(getActivity(), "/stock_detail", bundle);
                    }
                    // Tracked only when a navigation actually happened.
                    EventTracker.track(new TrackEvent(2804, 5));
                }


            }

            @Override
            public void onPutClick(View view, int position) {
                // Requires more than one item because rows built from a trailing call with no
                // following put entry can hold only the call slot.
                if (optionRows != null && optionRows.size() > 0 && optionRows.get(position).getItems() != null && optionRows.get(position).getItems().size() > 1) {
                    if (TextUtils.isEmpty(optionRows.get(position).getItems().get(1).getSymbol()))
                        return;
                    if (landscape) {
                        ArrayList<Parcelable> stockArrayList = new ArrayList<>();
                        StockQuote stockQuote = new StockQuote();
                        stockQuote.underlyingSymbol = optionRows.get(position).getItems().get(1).getUnderlyingSymbol();
                        stockQuote.symbol = optionRows.get(position).getItems().get(1).getSymbol();
                        stockArrayList.add(stockQuote);

                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("extra_stock_list", stockArrayList);
                        bundle.putInt("extra_stock_index", 0);
                        RouterManager.INSTANCE.navigate(getActivity(), "/stock_horizontal_detail", bundle);
                    } else {
                        Stock optionStock = new Stock(optionRows.get(position).getItems().get(1).getSymbol());
                        String underline_symbol = optionRows.get(position).getItems().get(1).getUnderlyingSymbol();

                        Bundle bundle = new Bundle();
                        bundle.putParcelable("extra_stock", optionStock);
                        bundle.putString("extra_stock_underline_symbol", underline_symbol);
                        bundle.putInt("extra_stock_type", 7);

                        RouterManager.INSTANCE.navigate(getActivity(), "/stock_detail", bundle);
                    }
                    EventTracker.track(new TrackEvent(2804, 5));
                }

            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // setUserVisibleHint may run before the fragment is resumed and only records the flag
        // then, so the timer decision for that case is made here.
        if (visibleToUser) {
            startRefresh();
        } else {
            stopRefresh();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        // Not resumed yet: only the flag is kept, and onResume applies it.
        if (!isResumed()) {
            return;
        }
        // Selected or left while resumed, the page's timer starts or stops now.
        if (visibleToUser) {
            startRefresh();
        } else {
            stopRefresh();
        }
    }


    public void startRefresh() {
        // Stopping first keeps repeated calls from stacking several intervals.
        stopRefresh();
        refreshSubscription = RxUtil.INSTANCE.interval(new Action0() {
            @Override
            public void call() {
                // The interval fires at once, but nothing is fetched until a first response or
                // error has set dataLoaded, so loadOptionData must be called from outside before
                // polling does anything.
                if (dataLoaded) {
                    loadOptionData(symbol, expiration, type);
                }
            }
        }, 0L, 5000L, TimeUnit.MILLISECONDS);
    }

    public void stopRefresh() {
        if (refreshSubscription != null) {
            refreshSubscription.unsubscribe();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        stopRefresh();
        // Clears a flag shared by every OptionTAdapter instance, not just this fragment's.
        OptionTAdapter.active = false;
    }

    public void loadOptionData(String symbol, String expiration, final String type) {
        // Stored so the refresh timer repeats exactly this request.
        this.symbol = symbol;
        this.expiration = expiration;
        this.type = type;
        StockApi.getOptionChain(symbol, expiration, type, new HttpCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject result) {
                // Set before any early return so even an empty "data" still enables polling.
                dataLoaded = true;
                JsonObject dataObject = result.getAsJsonObject("data");
                if (dataObject == null) {
                    showEmptyData();
                    return;
                }
                // When data is "{}" or "null", the empty state shows.
                if (!dataObject.toString().equals("{}") && !dataObject.toString().equals("null")) {
                    // These header fields are copied into every row built below.
                    String underlying_symbol = JsonUtils.getString(dataObject, "underlying_symbol");
                    String put_call_ind = JsonUtils.getString(dataObject, "put_call_ind");
                    String expiration_date = JsonUtils.getString(dataObject, "expiration_date");
                    optionRows = new ArrayList<>();

                    // Keys of "items" are distances parsed as doubles, and each value is an array
                    // of contracts for that distance.
                    JsonObject items = dataObject.getAsJsonObject("items");
                    List<OptionChain.Contracts.Contract> contractList;
                    Set<Map.Entry<String, JsonElement>> itemsMap = items.entrySet();

                    Iterator<Map.Entry<String, JsonElement>> iter = itemsMap.iterator();
                    while (iter.hasNext()) {
                        Map.Entry<String, JsonElement> entry = iter.next();
                        String distance = entry.getKey();
                        JsonElement jsonElement = entry.getValue();
                        Type listType = new TypeToken<List<OptionChain.Contracts.Contract>>() {
                        }.getType();
                        // Each value is serialized back to text and parsed as a contract list.
                        contractList = GsonProvider.getGson().fromJson(jsonElement.toString(), listType);
                        int i = 0;
                        try {
                            // Contracts are read as a call and, when present, a put for one row. A slot
                            // whose indicator does not match gets an empty Contract, so slot 0 is
                            // always present. The put slot is left out when the next entry is not
                            // "P", leaving a one-item row.
                            while (i < contractList.size()) {
                                List<OptionChain.Contracts.Contract> contracts = new ArrayList<>();
                                OptionChain.Contracts.Contract tempContract = contractList.get(i);
                                if (tempContract != null && tempContract.getPutCallInd() != null && tempContract.getPutCallInd().equals("C"))
                                    contracts.add(contractList.get(i));
                                else
                                    contracts.add(new OptionChain.Contracts.Contract());
                                // Trace for indicators [C, P, C, C]: i=0 gives (C, P) and jumps to
                                // 2; i=2 gives (C) because the next entry is not "P"; i=3 is last,
                                // so a blank put is added, giving (C, blank). A "P" at a call
                                // position becomes a blank call, and for [P, P] the first put is
                                // dropped and the row is (blank, P).
                                if (i + 1 < contractList.size()) {
                                    tempContract = contractList.get(i + 1);
                                    if (tempContract != null && tempContract.getPutCallInd() != null && tempContract.getPutCallInd().equals("P")) {
                                        contracts.add(contractList.get(i + 1));
                                        i = i + 1;
                                    }
                                } else
                                    contracts.add(new OptionChain.Contracts.Contract());
                                i = i + 1;
                                OptionChain tempOptionChain = new OptionChain();
                                tempOptionChain.setUnderlyingSymbol(underlying_symbol);
                                tempOptionChain.setPutCallInd(put_call_ind);
                                tempOptionChain.setExpirationDate(expiration_date);
                                // A key that is not a number throws on its first row, before that
                                // row is added, so the key contributes no rows while later keys
                                // still parse.
                                tempOptionChain.setDistance(Double.valueOf(distance));
                                tempOptionChain.setItems(contracts);
                                optionRows.add(tempOptionChain);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached when every key was empty or non-numeric.
                    if (optionRows.size() == 0) {
                        showEmptyData();
                        return;
                    }
                    // Checked so that refreshes while the table is already shown leave the view
                    // states alone.
                    if (optionTLayout != null && optionTLayout.getVisibility() == View.GONE) {
                        showOptionTable();
                    }

                    if (optionAdapter != null) {
                        optionAdapter.setData(optionRows, stockQuote);
                        optionAdapter.notifyDataSetChanged();
                        // Runs after each refresh but scrolls at most once per fragment, guarded
                        // by hasScrolledToPrice.
                        scrollToCurrentPrice();
                    }
                } else {
                    showEmptyData();
                }
                dataLoaded = true;
            }

            @Override
            public void onError(SNBFClientException error) {
                // An error also marks data as loaded, so the timer keeps retrying every 5 seconds
                // while an error is shown.
                dataLoaded = true;
                showNetworkError();
            }
        });

    }

    public void updateQuote(StockQuote stockQuote) {
        // Forwards to the adapter without storing the quote; setQuote stores it without touching
        // the adapter, so a stored quote reaches the adapter only with the next response.
        if (stockQuote != null && optionAdapter != null) {
            optionAdapter.updateQuote(stockQuote);
        }
    }

    public void setQuote(StockQuote stockQuote) {
        this.stockQuote = stockQuote;
    }

    private void scrollToCurrentPrice() {
        // Needs a nonzero current price; the match is the first adjacent pair with distance1 below
        // the price and distance2 at or above it. Example: distances 90, 95, 100, 105 and price 98
        // match at i=1. If the price lies outside every pair, nothing happens and the flag stays
        // false, so the next refresh tries again.
        if (optionRows.size() > 0 && stockQuote != null && stockQuote.current != 0.0) {
            double currentPrice = stockQuote.current;
            for (int i = 0; i < optionRows.size(); i++) {
                if (i + 1 < optionRows.size()) {
                    double distance1 = optionRows.get(i).getDistance();
                    double distance2 = optionRows.get(i + 1).getDistance();
                    if (distance1 < currentPrice && distance2 >= currentPrice) {
                        if (!hasScrolledToPrice) { //保证只滚动一次
                            int listViewVisibleCount = 0;
                            int firstVisibleItem = listView.getFirstVisiblePosition();
                            int lastVisibleItem = listView.getLastVisiblePosition();
                            int itemHeight = (int) DisplayHelper.dpToPx(getContext(), 50f);
                            int listViewHeight = listView.getHeight();
                            // Once the list is laid out, the visible position span is used;
                            // otherwise the count is estimated from the height and a 50dp row,
                            // e.g. 600px over 150px (50dp at density 3) gives 4.
                            if (lastVisibleItem > 0) {
                                listViewVisibleCount = lastVisibleItem - firstVisibleItem;
                            } else {
                                listViewVisibleCount = listViewHeight / itemHeight;
                            }
                            // Puts row i near the middle: i=20 with 10 visible gives 15, while i=1
                            // with 10 visible gives -4, which is skipped.
                            int targetPosition = i - listViewVisibleCount / 2;
                            Logger.Logger.log("listview height：" + listViewHeight + "itemHeight:" + itemHeight + "screenItemCount:" + listViewVisibleCount + "position:" + targetPosition);
                            if (targetPosition > 0) {
                                listView.setSelection(targetPosition);
                            }
                            // Set even when no scroll was made, so the list is never moved again
                            // after a match.
                            hasScrolledToPrice = true;
                            return;
                        } else {
                            return;
                        }
                    }
                }
            }
        }
    }
}

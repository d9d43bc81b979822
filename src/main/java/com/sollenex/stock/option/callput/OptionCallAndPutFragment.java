/*
 * Shows one stock's option chain as a horizontally scrollable list with a fixed header row, and
 * keeps it updated while the page is visible. newInstance packs the quote, option type and
 * horizontal flag into arguments, which onViewCreated reads before initListView builds the header,
 * divider and list inside the pull-to-refresh view. A caller must run loadOptions once; it
 * remembers its arguments, and a timer that runs only while resumed and visible repeats that
 * request only after a first response has set loaded. Each response is flattened into one row per
 * contract, optionally filtered around the current price, handed to OptionCallAdapter, and the
 * list is scrolled once toward the row nearest the price.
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
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.commonui.utils.DisplayHelper;
import com.sollenex.android.commonui.widget.HorizontalPortfolioListView;
import com.sollenex.android.commonui.widget.NewPortfolioListView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.stock.StockApi;
import com.sollenex.stock.option.adapter.OptionCallAdapter;
import com.sollenex.stock.option.model.OptionChain;
import com.sollenex.stock.option.filter.OptionFilter;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.R;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Subscription;
import rx.functions.Action0;

public class OptionCallAndPutFragment extends BaseFragment {

  /**
   * Container from the layout that holds both the network-error view and the empty-data view; the
   * show methods toggle those two children and the list.
   */
  private View emptyView;

  private View networkErrorView;

  private View emptyDataView;

  private View headView;

  private LinearLayout headLayout;

  private NewPortfolioListView pullListView;

  private HorizontalPortfolioListView horizontalListView;

  private OptionCallAdapter adapter;

  private LinearLayout callAndPutLayout;

  private String symbol;

  private String expiration;

  private String optionType;

  private boolean horizontal;

  /**
   * Stays false until the first loadOptions response, success or failure, arrives; until then the
   * refresh timer ticks without requesting anything.
   */
  private boolean loaded = false;

  /**
   * Rows for the adapter, one per contract; when filterAtPrice is on this holds the filtered list,
   * so click positions and scrollToCurrentPrice index the same rows the adapter shows.
   */
  private List<OptionChain> optionItems;

  private StockQuote quote;

  /**
   * Last value given to setUserVisibleHint; onResume reads it to decide whether polling should
   * run.
   */
  private boolean userVisible;

  /**
   * listview 滚动状态
   */
  private int scrollState;

  /**
   * Current polling subscription, replaced on each startAutoRefresh.
   */
  private Subscription refreshSubscription = null;


  /**
   * @param horizontal 是否显示horizontal样式
   */
  public static OptionCallAndPutFragment newInstance(StockQuote stock, String type,
      boolean horizontal) {
    OptionCallAndPutFragment fragment = new OptionCallAndPutFragment();
    Bundle bundle = new Bundle();
    bundle.putParcelable("extra_stock", stock);
    bundle.putString("type", type);
    // The flag is stored under the key orientation and read back in onViewCreated along with the
    // quote and type.
    bundle.putBoolean("orientation", horizontal);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_option_call_and_put_list, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Quote, symbol and type come only from arguments here; without arguments they stay null until
    // setStockQuote or loadOptions supplies them.
    if (getArguments() != null) {
      quote = getArguments().getParcelable("extra_stock");
      if (quote != null) {
        symbol = quote.symbol;
      }
      optionType = getArguments().getString("type");
      horizontal = getArguments().getBoolean("orientation");
    }
    callAndPutLayout = (LinearLayout) findViewByIdSafe(R.id.option_call_and_put_layout);
    pullListView = (NewPortfolioListView) findViewByIdSafe(R.id.option_call_and_put_list_view);
    // Pulling is switched off, so refreshes come only from the timer and from callers of
    // loadOptions.
    pullListView.setPullToRefreshEnabled(false);
    initListView();
  }

  public void showList() {
    // Each show method does nothing until initListView has found all three views, so calls made
    // before onViewCreated are ignored.
    if (emptyDataView != null && networkErrorView != null && pullListView != null) {
      emptyDataView.setVisibility(View.GONE);
      networkErrorView.setVisibility(View.GONE);
      pullListView.setVisibility(View.VISIBLE);
    }
  }

  public void showNetworkError() {
    if (emptyDataView != null && networkErrorView != null && pullListView != null) {
      emptyDataView.setVisibility(View.GONE);
      networkErrorView.setVisibility(View.VISIBLE);
      pullListView.setVisibility(View.GONE);
    }
  }

  public void showEmpty() {
    if (emptyDataView != null && networkErrorView != null && pullListView != null) {
      emptyDataView.setVisibility(View.VISIBLE);
      networkErrorView.setVisibility(View.GONE);
      pullListView.setVisibility(View.GONE);
    }
  }

  private void initListView() {
    emptyView = findViewByIdSafe(R.id.empty_view_for_option_list);
    // The error and empty-data views are looked up inside emptyView, so the layout must nest both
    // ids under it.
    networkErrorView = emptyView.findViewById(R.id.network_error_ll);
    emptyDataView = emptyView.findViewById(R.id.empty_data_ll);
    ListView listView = pullListView.getRefreshableView();
    listView.setClipToPadding(false);
    listView.setSelector(
        ResourceUtils.resolveThemeDrawable(R.attr.attr_listview_selector, getActivity().getTheme()));
    listView.setDivider(null);

    pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
      @Override
      public void onRefresh() {
      }
    });


    // Wrapper added into the pull-to-refresh view: the header row, a 1-pixel divider, then the
    // list, with a 50dp bottom margin below all of them.
    LinearLayout linearLayout = new LinearLayout(getContext());
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout.LayoutParams linearLP = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    linearLP.setMargins(0, 0, 0, (int) DisplayHelper.dpToPx(getContext(), 50));
    linearLayout.setLayoutParams(linearLP);
    headView = LayoutInflater.from(
        getContext()).inflate(
        R.layout.option_call_and_put_head, null);
    headView.setVisibility(View.VISIBLE);
    headLayout = (LinearLayout) headView.findViewById(R.id.head);

    View splitLine = new View(getContext());
    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, 1);
    splitLine.setLayoutParams(p);
    splitLine.setBackgroundDrawable(
        ResourceUtils.resolveThemeDrawable(R.attr.attr_bg, getActivity().getTheme()));


    linearLayout.addView(headView);
    linearLayout.addView(splitLine);


    horizontalListView = new HorizontalPortfolioListView(getContext());
    horizontalListView.setDivider(null);
    horizontalListView.setVerticalScrollBarEnabled(false);
    // The header's head layout is given to the list as its fixed column before
    // setupFixedColumnTouch is called.
    horizontalListView.fixedColumn = headLayout;
    if (horizontalListView.getParent() != null) {
      ((ViewGroup) horizontalListView.getParent()).removeView(horizontalListView);
    }

    linearLayout.addView(horizontalListView, LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);

    horizontalListView.setupFixedColumnTouch();

    pullListView.addView(linearLayout);


    // The adapter is a fragment field kept across view recreation, so a rebuilt view reuses the
    // existing adapter and its data.
    if (adapter == null) {
      adapter = new OptionCallAdapter(getContext());
    }

    horizontalListView.setAdapter(adapter);
    // The first column is pinned at 60dp while the rest may scroll horizontally up to a 1500dp
    // limit.
    horizontalListView.setFixedFirstColumnWidth((int) DisplayHelper.dpToPx(getContext(), 60));
    horizontalListView.setScrollLimitedWidth((int) DisplayHelper.dpToPx(getContext(), 1500));
    // Each horizontal scroll count is forwarded to the adapter.
    horizontalListView.setOnHorizontalScrollChangedListener(
        new HorizontalPortfolioListView.OnHorizontalScrollChangedListener() {
      @Override
      public void onScrollChanged(int count) {
        adapter.onHorizontalScroll(count);
      }
    });
    horizontalListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(
          AbsListView view, int scrollState) {
        // Only records the latest scroll state into the fragment field.
        OptionCallAndPutFragment.this.scrollState = scrollState;
        switch (scrollState) {
          case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            break;
          case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            break;
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {
      }
    });
    horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the first contract of the tapped row, and rows hold one contract each as built in
        // loadOptions; missing or empty data ignores the tap.
        if (optionItems != null && optionItems.size() > 0) {
          if (optionItems.get(position).getItems() != null && optionItems.get(position).getItems().size() >0) {
            // Horizontal mode sends a one-element quote list with index 0 to the landscape detail
            // route; otherwise a Stock plus its underlying symbol goes to the portrait route. Both
            // carry type 7.
            if (horizontal) {
              List<StockQuote> quotes = new ArrayList();
              StockQuote quote = new StockQuote();
              quote.underlyingSymbol = optionItems.get(position).getItems().get(0).getUnderlyingSymbol();
              quote.symbol = optionItems.get(position).getItems().get(0).getSymbol();
              quote.type = 7;
              quotes.add(quote);
              Bundle bundle = new Bundle();
              bundle.putParcelableArrayList("extra_stock_list", (ArrayList) quotes);
              bundle.putInt("extra_stock_index", 0);
              Router.INSTANCE.navigate(getActivity(), "/stock_horizontal_detail", bundle);
            } else {
              Stock stock = new Stock(optionItems.get(position).getItems().get(0).getSymbol());
              String underlineSymbol = optionItems.get(position).getItems().get(0).getUnderlyingSymbol();
              Bundle bundle = new Bundle();
              bundle.putParcelable("extra_stock", stock);
              bundle.putString("extra_stock_underline_symbol", underlineSymbol);
              bundle.putInt("extra_stock_type", 7);
              Router.INSTANCE.navigate(getActivity(), "/stock_detail", bundle);
            }
            // The tracking event fires only after a navigation.
            EventTracker.track(new TrackEvent(2804, 5));
          }
        }
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // Polling runs only when resumed and visible; a hidden page that resumes stops any earlier
    // timer instead.
    if (userVisible) {
      startAutoRefresh();
    } else {
      stopAutoRefresh();
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    userVisible = isVisibleToUser;
    // Shown or hidden while resumed: the polling follows at once.
    if (isResumed()) {
      if (isVisibleToUser) {
        startAutoRefresh();
      } else {
        stopAutoRefresh();
      }
    }
  }

  public void startAutoRefresh() {
    // Stopping first keeps a single timer alive when start is called repeatedly from onResume and
    // setUserVisibleHint.
    stopAutoRefresh();
    // Scheduled through RxUtil.interval with 0 and 5 seconds; each tick repeats the last request
    // from the stored fields with isRealTimeQuote true, so filtered reloads keep the user's scroll
    // position.
    refreshSubscription = RxUtil.INSTANCE.interval(new Action0() {
      @Override
      public void call() {
        if (loaded) {
          loadOptions(symbol, expiration, optionType, filterAtPrice, isRefresh, true);
        }
      }
    }, 0, 5, TimeUnit.SECONDS);
  }

  public void stopAutoRefresh() {
    // With no timer yet started this does nothing; the field keeps the old subscription until the
    // next start replaces it.
    if (refreshSubscription != null) {
      refreshSubscription.unsubscribe();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    // Pausing always ends polling; onResume restarts it if the page is still visible.
    stopAutoRefresh();
  }

  /**
   * filterAtPrice and isRefresh are saved by loadOptions so the timer can replay the same call.
   */
  private boolean filterAtPrice;

  private boolean isRefresh;

  public void loadOptions(final String symbol, final String expiration, final String optionType,
      final boolean filterAtPrice, final boolean isRefresh, final boolean isRealTimeQuote) {
    // Arguments are stored before the request so a later timer tick repeats exactly this query.
    this.symbol = symbol;
    this.expiration = expiration;
    this.optionType = optionType;
    this.filterAtPrice = filterAtPrice;
    this.isRefresh = isRefresh;
    StockApi.getOptionChain(symbol, expiration, optionType, new HttpCallback<JsonObject>() {
      @Override
      public void onSuccess(JsonObject jsonObject) {
        // Set first, so that an answer without contracts also lets the timer reload.
        loaded = true;
        JsonObject dataObject = jsonObject.getAsJsonObject("data");
        // A missing data object, an empty one, or an items map with no contracts all end in the
        // empty view.
        if (dataObject == null) {
          showEmpty();
          return;
        }
        if (dataObject.toString().equals("{}") || dataObject.toString().equals("null")) {
          //no option item
          showEmpty();
        } else {
          String underLineSymbol = JsonUtils.getString(dataObject, "underlying_symbol");
          String put_call_ind = JsonUtils.getString(dataObject, "put_call_ind");
          String expiration_date = JsonUtils.getString(dataObject, "expiration_date");
          optionItems = new ArrayList<>();
          JsonObject jsonObjectItems = dataObject.getAsJsonObject("items");
          // Each key of items is a distance parsed with Double.valueOf, so a non-numeric key
          // throws NumberFormatException, and each value is an array of contracts. Every contract
          // becomes its own OptionChain carrying the shared underlying symbol, put/call indicator,
          // expiration date and its key's distance. For example items {"100":[a,b],"105":[c]}
          // gives three rows with distances 100, 100 and 105.
          Iterator<Map.Entry<String, JsonElement>> iterable = jsonObjectItems.entrySet().iterator();
          while (iterable.hasNext()) {
            Map.Entry<String, JsonElement> jsonElementEntry = iterable.next();
            String key = jsonElementEntry.getKey();
            JsonElement value = jsonElementEntry.getValue();
            Type type = new TypeToken<List<OptionChain.Contracts.Contract>>() {
            }.getType();
            List<OptionChain.Contracts.Contract> groupContracts = GsonProvider.INSTANCE.getGson().fromJson(value.toString(), type);
            for (int i = 0; i < groupContracts.size(); i++) {
              OptionChain optionChain = new OptionChain();
              optionChain.setUnderlyingSymbol(underLineSymbol);
              optionChain.setPutCallInd(put_call_ind);
              optionChain.setExpirationDate(expiration_date);
              optionChain.setDistance(Double.valueOf(key));
              ArrayList<OptionChain.Contracts.Contract> contracts = new ArrayList<>();
              contracts.add(groupContracts.get(i));
              optionChain.setItems(contracts);
              optionItems.add(optionChain);
            }
          }

          if (optionItems.size() == 0) {
            showEmpty();
            return;
          } else {
            // The list is made visible again only if an earlier error or empty result had hidden
            // it.
            if (pullListView != null && pullListView.getVisibility() == View.GONE) {
              showList();
            }
          }

          // The filter reads quote.current, so a quote must have come from arguments or
          // setStockQuote. When filtering leaves no rows the empty view is shown and the adapter
          // keeps its previous data.
          if (filterAtPrice) {
            List<OptionChain> optionItems = OptionFilter.filterOptions(OptionCallAndPutFragment.this.optionItems,
                quote.current);
            if (optionItems.size() == 0) {
              showEmpty();
              return;
            }
            adapter.setData(optionItems, quote);
            OptionCallAndPutFragment.this.optionItems = optionItems;
          } else {
            adapter.setData(OptionCallAndPutFragment.this.optionItems, quote);
          }
          adapter.notifyDataSetChanged();
          // Runs before the reset below, so for filtered loads that are not timer ticks
          // setSelection(0) wins over the price scroll.
          scrollToCurrentPrice();
          if (filterAtPrice && !isRealTimeQuote) {
            horizontalListView.setSelection(0);
          }
        }

        loaded = true;
      }

      @Override
      public void onFailure(SNBFClientException e) {
        // Failures also set loaded, so polling keeps retrying after an error while the error view
        // is shown.
        loaded = true;
        showNetworkError();
      }
    });


  }



  /**
   * Live quotes go straight to the adapter; before the adapter exists they are dropped.
   */
  public void updateQuote(final StockQuote q) {
    if (q != null && adapter != null) {
      adapter.updateQuote(q);
    }
  }

  /**
   * The new quote is used by the next response's filtering, adapter data and price scroll; the
   * current list is not redrawn here.
   */
  public void setStockQuote(StockQuote quote) {
    this.quote = quote;
  }

  /**
   * Set after the first successful match, so later reloads never move the list again for this
   * fragment.
   */
  private boolean scrolledToCurrent = false;

  private void scrollToCurrentPrice() {
    // Finds the first adjacent pair with distance[i] < price <= distance[i+1], which assumes rows
    // in ascending distance, the key order of the items object. With distances 100, 105, 110 and
    // price 107 the pair matches at i = 1; a price at or below the first distance or above the
    // last finds none, and nothing scrolls.
    if (optionItems.size() > 0 && quote != null && quote.current != 0) {
      double price = quote.current;
      for (int i = 0; i < optionItems.size(); i++) {
        if (i + 1 < optionItems.size()) {
          double distance1 = optionItems.get(i).getDistance();
          double distance2 = optionItems.get(i + 1).getDistance();
          if (distance1 < price && distance2 >= price) {
            if (!scrolledToCurrent) {
              int firstPos = horizontalListView.getFirstVisiblePosition();
              int lastPos = horizontalListView.getLastVisiblePosition();
              int itemHeight = (int) DisplayHelper.dpToPx(getContext(), 50);
              int listViewHeight = horizontalListView.getHeight();
              // The visible row count comes from the laid-out positions, or from the height
              // divided by 50dp before layout. With i = 20 and positions 0 to 10, count is 10 and
              // the selection goes to 15, centring the match; a result of 0 or below leaves the
              // list where it is.
              int count = lastPos > 0 ? lastPos - firstPos : listViewHeight / itemHeight;
              int position = i - (count / 2);
              Logger.INSTANCE.debug("listview height：" + listViewHeight + "itemHeight:" + itemHeight
                  + "screenItemCount:" + count + "position:" + position);
              if (position > 0) {
                horizontalListView.setSelection(position);
              }
              scrolledToCurrent = true;
            }
            // Returns on the first match even when already scrolled, so later pairs are never
            // checked.
            return;
          }
        }
      }
    }
  }
}

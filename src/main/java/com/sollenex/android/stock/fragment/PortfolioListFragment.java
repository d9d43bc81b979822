/*
 * Shows one stock portfolio as a sortable, scrollable quote table with pull-to-refresh, and keeps
 * the prices of the visible rows current. beforeInflate reads the arguments and restores the saved
 * sort, and loadData builds the table, adapter and listeners and restores any cached quotes.
 * fetchPortfolioStocks loads the list through the quote loader into onStocksLoaded, which ranks,
 * marks, shows and caches it. refreshList is the shared redraw path: it sorts stockQuotes, hands
 * the list to the adapter and re-subscribes polling when the current subscription does not cover
 * the visible symbols. Updates from QuoteUpdateEvents are merged at most once per 100 ms, and an
 * HTTP detail request is used when market permission is missing.
 */
package com.sollenex.android.stock.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.AdManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.RouteCodeUtil;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.PortfolioGroupHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.commonui.view.SnowBallADHeader;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stock.HorizontalPortfolioItemNewActivity;
import com.sollenex.android.stock.StockBigChartActivity;
import com.sollenex.android.stock.StockRemarkActivity;
import com.sollenex.android.stock.adapter.PortfolioAdapter2;
import com.sollenex.android.stock.cache.StockHolder;
import com.sollenex.android.stock.cache.StockSettingManager;
import com.sollenex.android.stock.event.IntValueHolder;
import com.sollenex.android.stock.event.StockColorChangeEvent;
import com.sollenex.android.stock.event.StockSettingChangeEvent;
import com.sollenex.android.stock.listener.StockActionListener;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.ResultBean;
import com.sollenex.android.stock.view.scrollabletable.ScrollableTable;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.LocalBinder;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.market.permission.MarketPermissionManager;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.PushController;
import com.sollenex.temp.stock.QuoteUpdate;
import com.sollenex.temp.stock.QuoteUpdateEvent;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockQuoteSubscriber;
import com.sollenex.temp.stock.StockSubscription;
import com.sollenex.temp.stock.SubscriptionTarget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.content.ContentObservable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class PortfolioListFragment extends LazyLoadFragment {

    /**
     * Selects behaviour throughout: 1 enables polling, name events and HTTP quote details, and 3
     * switches clicks to CubeActivity. It is also part of both preference keys and is matched
     * against event types.
     */
    private int category;
    /**
     * Defaults to -1 when the argument is absent. Any value of zero or below makes
     * isPersonalPortfolio true, which gates caching, long-click editing and polling.
     */
    private long userId;
    private Portfolio portfolio;
    private boolean horizontalScreen;
    private ScrollableTable scrollableTable;
    private PortfolioAdapter2 stockAdapter;
    /**
     * Package-private sort state, made in beforeInflate. Its sortKey and sortState are persisted
     * with saveSortOrder and passed on to the landscape activity.
     */
    QuoteSortController sortConfig;
    private View emptyContainer;
    private PortfolioRecommendFragment emptyFragment;
    /**
     * A fixed tag lets toggleEmptyFragment find an existing child fragment in the child
     * FragmentManager instead of adding a second one.
     */
    private final String emptyFragmentTag = "tag_empty_fragment";
    private PortfolioQuoteLoader2 quoteRequester; //行情请求器
    private SmartRefreshLayout refreshLayout; //下拉刷新的控件
    /**
     * Polling only does something once onServiceConnected has bound the message service into it.
     * startQuotePolling and stopQuotePolling attach and clear its subscription.
     */
    private PushController refreshTimer = new PushController(new StockQuoteSubscriber(2000L));

    /**
     * The list the table shows. onStocksLoaded replaces it wholesale, while moveStockToTop,
     * restoreCachedQuotes and sortQuotes change it in place. It is never null, so the size checks
     * elsewhere are enough.
     */
    private List<StockQuote> stockQuotes = new ArrayList<>();

    private MessageService messageService;
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to LocalBinder, so this only works for a service running in the
            // same process.
            messageService = (MessageService) ((LocalBinder) service).getService();
            // Until this runs, starting the timer has no service to subscribe through.
            refreshTimer.bindConnection(messageService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messageService = null;
        }
    };


    /**
     * Packs the values into the fragment arguments so they survive recreation. beforeInflate reads
     * back the category, user id, portfolio and landscape flag.
     */
    public static PortfolioListFragment newInstance(
            int category, long userId,
            Portfolio portfolio,
            boolean isHorizontalFragment, String orderBy, int orderType) {

        PortfolioListFragment fragment = new PortfolioListFragment();
        Bundle arguments = new Bundle();

        arguments.putInt("arg_category", category);
        arguments.putLong("arg_user_id", userId);
        arguments.putParcelable("arg_portfolio", portfolio);
        arguments.putBoolean("arg_horizontal_screen", isHorizontalFragment);
        arguments.putString("arg_order_by", orderBy);
        arguments.putInt("arg_order", orderType);

        fragment.setArguments(arguments);
        return fragment;
    }

    /** The landscape screen shows this list as its full table. */
    public void enterLandscape() {
        // Only flips the flag. An adapter that already exists was built with the old value in
        // setupTableAndListeners and keeps it.
        horizontalScreen = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getContext() != null) {
            // Paired with unbindService in onDestroyView, so the binding follows the view
            // lifecycle rather than the fragment lifecycle.
            getContext().bindService(new Intent(getContext(), MessageService.class),
                    serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Registration must be undone in onDestroyView. EventBus rejects a second register of the
        // same subscriber, and the sticky handlers get their last event delivered right here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        if (getContext() != null) {
            getContext().unbindService(serviceConnection);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.portfolio_list_layout;
    }

    @Override
    public void beforeInflate() {
        super.beforeInflate();

        // Missing arguments fall back to category 1 and user id -1, which counts as a personal
        // portfolio.
        if (getArguments() != null) {
            category = getArguments().getInt("arg_category", 1);
            userId = getArguments().getLong("arg_user_id", -1);
            portfolio = getArguments().getParcelable("arg_portfolio");
            horizontalScreen = getArguments().getBoolean("arg_horizontal_screen");
        }

        sortConfig = new QuoteSortController(getContext(), category, horizontalScreen);

        // The saved value has the form key_state, for example "price_1", which splits into
        // ["price", "1"] and restores key price with state 1. A key that itself contains an
        // underscore splits into more than two parts and is ignored.
        String[] orders = loadSortOrder();
        if (orders != null && orders.length == 2) {
            String sortKey;
            int sortState = 0;
            if (!TextUtils.isEmpty(orders[0])) {
                sortKey = orders[0];
                try {
                    // A state that cannot be parsed falls back to 0 while the key is still
                    // restored.
                    sortState = Integer.parseInt(orders[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                sortConfig.restoreSortState(sortKey, sortState);
                // Posting the event lets other listeners of the sort key pick up the restored
                // choice.
                sortConfig.postSortEvent(sortKey);
            }
        }

        quoteRequester = new PortfolioQuoteLoader2();
    }

    @Override
    public void prepareData() {
        // refreshLayout is only set by setupTableAndListeners, so this skips calls made before
        // loadData. It also avoids starting a second refresh while the header is already opening.
        if (refreshLayout == null || refreshLayout.getState().isOpening) {
            return;
        }
        if (scrollableTable != null) {
            scrollableTable.scrollToPosition(0);
        }
        refreshLayout.setEnableRefresh(true);
        // The automatic refresh opens the header and fires the onRefresh listener, which does the
        // actual fetch.
        refreshLayout.autoRefresh(0, 0, 0.05f, false);

        // ping for analytics
        TrackEvent e = new TrackEvent(1200, 10);
        e.addProperty("id", String.valueOf(portfolio.getId()));
        e.addProperty("name", portfolio.getName());
        EventTracker.track(e);
    }

    @Override
    public void loadData() {
        // Without an activity the views and the adapter cannot be built, so nothing is set up.
        if (getActivity() == null) {
            return;
        }
        setupViews();
        // When the user goes offline, the current quotes are written to preferences so
        // restoreCachedQuotes can show them next time.
        addSubscription(ContentObservable.fromLocalBroadcast(
                getContext(), new IntentFilter("com.sollenex.android.intent.action.USER_OFFLINE"))
                .subscribe(new Action1<Intent>() {
                    @Override
                    public void call(Intent o) {
                        onUserOffline(o);
                    }

                    public void onUserOffline(Intent intent) {
                        cacheStockQuotes();
                    }
                }));
    }

    private void saveSortOrder() {
        // Stored under a per-category key, so every portfolio of the same category shares one
        // saved sort.
        String sortOrder = String.format("%s_%d", sortConfig.sortKey, sortConfig.sortState);
        AppPreferences.putString(sortKey(), sortOrder);
    }

    private String[] loadSortOrder() {
        String order = AppPreferences.getString(sortKey(), "");
        // Returns null for an empty or malformed value. beforeInflate also requires exactly two
        // parts.
        if (order.contains("_")) {
            return order.split("_");
        }
        return null;
    }

    @Override
    public void onShown() {
        super.onShown();

        // Reloads the list each time the page is shown, so changes made elsewhere show up.
        fetchPortfolioStocks(portfolio);

        if (category == 1) {
            if (stockAdapter != null) {
                // Lets the parent PortfolioFragment see the rows currently in the adapter, which
                // may still be the cached ones.
                EventBus.getDefault().post(new PortfolioFragment.QuotesChangedEvent(stockAdapter.getQuotes()));
            }
            if (isPersonalPortfolio()) {
                EventBus.getDefault().post(new PortfolioFragment.PortfolioNameEvent(portfolio.getName()));
            }
        }
    }

    @Override
    public void onHidden() {
        super.onHidden();
        // Stops the push subscription so a hidden page does not keep polling. The next refreshList
        // or idle scroll restarts it through restartPollingIfChanged.
        stopQuotePolling();
    }

    private void setupViews() {
        setupTableAndListeners();
        // Cached quotes fill the table at once, before the network load in onShown replaces them.
        restoreCachedQuotes();
    }

    private void setupTableAndListeners() {
        scrollableTable = (ScrollableTable) findViewByIdSafe(R.id.scrollableTable);
        emptyContainer = findViewByIdSafe(R.id.fl_empty_container);
        refreshLayout = (SmartRefreshLayout) findViewByIdSafe(R.id.refresh_layout);
        refreshLayout.setEnableLoadMore(false);
        // These header values match the no-ad defaults in onAdLoaded, which switches them when an
        // ad is shown.
        refreshLayout.setHeaderTriggerRate(1.0f);
        setRefreshDelta(40);
        addDividerDecoration();
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        // The adapter is kept across view recreation. Its mode, theme and column names are set
        // only when it is first made, and later changes go through refreshList or reloadStockList.
        if (stockAdapter == null) {
            stockAdapter = new PortfolioAdapter2(getActivity(), horizontalScreen);
            stockAdapter.setViewMode(category);
            stockAdapter.initThemeResources();
            stockAdapter.setColumnNames(sortConfig.getOptions());
        }
        scrollableTable.setTableAdapter(stockAdapter);
        scrollableTable.setOnScrollListener((view, scrollState) -> onTableScroll(view, scrollState));
        scrollableTable.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // 如果当前滑动停止，判断请求
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Re-checks the subscription only once scrolling stops, so rows that scrolled
                    // into view start getting quotes without resubscribing on every frame.
                    requestQuotesIfChanged();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        stockAdapter.setCellListener(new StockActionListener() {

            //点击
            @Override
            public void onItemClick(StockQuote quote, int position) {
                if (quote != null) {
                    // Looks the row up by position in the adapter list rather than using the quote
                    // passed in. The index must therefore still match the adapter data.
                    StockQuote quoteClick = stockAdapter.getQuotes().get(position);
                    if (quoteClick != null) {

                        Intent intent;
                        if (category == 3) {
                            //穿越到雪球组合
                            intent = IntentHelper.buildExtraIntent(getContext(),
                                    CubeActivity.class, "extra_cube_symbol", quoteClick.getSymbol());
                        } else {

                            if (horizontalScreen) {
                                // The cast needs the adapter to return an ArrayList. The full list
                                // goes through the StockHolder singleton, and only the index goes
                                // in the intent.
                                ArrayList<StockQuote> stocks1 = (ArrayList<StockQuote>) stockAdapter.getQuotes();
                                StockHolder.Companion.getInstance().setStockQuotes(stocks1);

                                intent = new Intent(getContext(), StockBigChartActivity.class);
                                intent.putExtra("extra_stock_index", position);
                                intent.putExtra("extra.from_horizontal", true);
                            } else {
                                // Each quote is wrapped in a Stock so the detail screen can page
                                // through the whole list, starting at the clicked position.
                                ArrayList<Stock> stocks = new ArrayList<>();
                                for (StockQuote s : stockAdapter.getQuotes()) {
                                    stocks.add(new Stock(s));
                                }
                                intent = IntentHelper.buildStockListIntent(getContext(), stocks, position);
                                intent.putExtra("extra_portfolio", portfolio);
                                intent.putExtra("extra_come_from_type",
                                        RouteCodeUtil.getErrorCode(category, portfolio.getId(), portfolio.getType(), isPersonalPortfolio()));
                            }
                        }

                        startActivity(intent);
                        TrackEvent e;
                        if (category == 3) {
                            e = new TrackEvent(1400, 7);
                        } else {
                            e = new TrackEvent(1200, 2);
                        }
                        e.addProperty("symbol", quoteClick.getSymbol());
                        EventTracker.track(e);
                    }
                }

            }


            @Override
            public void onItemLongClick(StockQuote quote, final int index) {
                // do nothing for non-custom portfolio
                if (!isPersonalPortfolio() || horizontalScreen) {
                    return;
                }

                // These two portfolio ids reject editing with a fixed toast.
                if (portfolio.getId() == -4) {
                    ToastUtils.show("\u8bf7\u53bb\u6a21\u62df\u76c8\u4e8f\u4e2d\u7f16\u8f91");
                    return;
                } else if (portfolio.getId() == -24) {
                    ToastUtils.show("\u6b64\u5206\u7ec4\u4e0d\u652f\u6301\u7f16\u8f91");
                    return;
                }
                // 部分分组及类型不显示“写备注”
                int shortcuts = (portfolio.getCategory() == 3 || portfolio.getId() == -16 || quote.getType() == 21) ?
                        R.array.custom_stock_shortcuts_no_remark :
                        R.array.custom_stock_shortcuts;


                new MaterialDialog.Builder(getContext())
                        .items(shortcuts)
                        .title(quote.getName())
                        .itemsCallback((dialog, view, which, text) -> onShortcutSelected(quote, index, dialog, view, which, text)).show();

                EventTracker.track(1200, 17);

            }

            // The which indexes follow the order of items in the chosen string array, so
            // reordering that resource changes what each entry does.
            private void onShortcutSelected(StockQuote quote, int position, MaterialDialog dialog, View view, int which, CharSequence text) {
                if (which == 0) {
                    moveStockToTop(quote);
                } else if (which == 1) {
                    unfollowStock(quote);
                } else if (which == 2) {
                    // Move to group
                    PortfolioGroupHelper.showPortfolioFilter((AppBaseActivity) getActivity(),
                            category, new String[]{quote.getSymbol()}, false);
                } else if (which == 3) {
                    openGroupManager();
                } else if (which == 4) {
                    // remark
                    StockQuote clickedQuote = stockAdapter.getQuotes().get(position);
                    openRemarkEditor(clickedQuote);
                }
                // The tracked event id depends on whether category is 1.
                int quoteTrack = (category == 1) ? 23 : 24;
                TrackEvent e = new TrackEvent(1200, quoteTrack);
                e.addProperty("pos", String.valueOf(which));
                e.addProperty("symbol", quote.getSymbol());
                EventTracker.track(e);
            }

            @Override
            public void onItemAction(StockQuote quote, int colIndex, String attrName, int type) {
                // A column action advances that column to its next option, and the choice is
                // persisted immediately.
                sortConfig.selectNextItem(attrName);
                saveSortOrder();
            }

            @Override
            public void onCancel() {
                // Opens the landscape view with the current sort key and state so it starts in the
                // same order. Request code 1 marks the result.
                Intent intent = new Intent(getContext(), HorizontalPortfolioItemNewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("arg_category", category);
                bundle.putLong("arg_user_id", userId);
                bundle.putParcelable("arg_portfolio", portfolio);
                bundle.putString("arg_order_by", sortConfig.sortKey);
                bundle.putInt("arg_order", sortConfig.sortState);

                intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                EventTracker.track(new TrackEvent(1200, 27));
            }

            @Override
            public void onReset() {
                // Sticky, so this fragment's own showFieldChange receives it, and so do fragments
                // registered later.
                EventBus.getDefault().postSticky(new QuoteSortController.SortEvent(category));

                EventTracker.track(new TrackEvent(1200, 35));
                saveSortOrder();
            }

            //排序
            @Override
            public void onTabSelected(String attrName, int type) {
                sortConfig.onColumnClick(attrName);
                saveSortOrder();
            }
        });
    }


    /**
     * finishRefresh(500) closes the header after a fixed delay whatever the load result, and the
     * data arrives through the callbacks.
     */
    private void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout layout) {
        refreshLayout.finishRefresh(500);
        fetchPortfolioStocks(portfolio);
        refreshParentPortfolio();
        // Despite its name, updateEmptyFragment only stops the child fragment's updates.
        updateEmptyFragment();
        EventBus.getDefault().post(new PortfolioFragment.RefreshEvent());

        // ping for analytics
        TrackEvent e = new TrackEvent(1200, 10);
        e.addProperty("id", String.valueOf(portfolio.getId()));
        e.addProperty("name", portfolio.getName());
        EventTracker.track(e);
    }

    private void onTableScroll(RecyclerView view, int scrollState) {
        // track scroll event if gesture mode is enabled
        if (StockSettingManager.isGestureMode()
                && !horizontalScreen
                && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            TrackEvent e = new TrackEvent(1200, 33);
            e.addProperty("state", "\u6ed1\u52a8\u67e5\u770b\u6307\u6807");
            EventTracker.track(e);
        }
    }

    // 更新空视图Fragment如果有的话
    private void updateEmptyFragment() {
        // isAdded guards against calling into a child fragment that was found but detached.
        if (emptyFragment != null && emptyFragment.isAdded()) {
            emptyFragment.stopUpdates();
        }
    }

        private void reloadStockList() {
            // Rebuilds the column options after a settings change, then re-applies the current
            // sort before redrawing.
            sortConfig.refreshOptions(false);
            if (stockAdapter != null) {
                stockAdapter.updateColumnWidths();
            }
            if (getArguments() != null) {
                sortConfig.restoreSortState(sortConfig.sortKey, sortConfig.sortState);
            }
            refreshList();
        }


    //加分割线
    private void addDividerDecoration() {
        // A one-pixel-high rectangle in the theme's toolbar line color is used as the row
        // separator.
        ShapeDrawable divider = new ShapeDrawable(new RectShape());
        divider.setIntrinsicHeight(1);
        // Checked before the theme color lookup, which needs a context. Without one, no divider is
        // added.
        if (getContext() == null) {
            return;
        }
        divider.getPaint().setColor(
                DisplayUtils.getAttrColor(R.attr.attr_toolbar_line_color, getContext()));
        DividerItemDecoration decoration = new DividerItemDecoration(
                getContext(), DividerItemDecoration.VERTICAL);
        decoration.setDrawable(divider);
        scrollableTable.addItemDecoration(decoration);
    }

    private void refreshParentPortfolio() {
        Fragment parent = getParentFragment();
        // Only a PortfolioFragment parent is asked to reload its portfolio list. Any other parent
        // is ignored.
        if (parent instanceof PortfolioFragment) {
            ((PortfolioFragment) parent).refreshPortfolios();
        }
    }

    private void requestQuotesIfChanged() {
        // An exact match of the joined symbol string means nothing changed and returns early.
        // Otherwise restartPollingIfChanged decides, and it restarts only if a visible symbol is
        // missing, so scrolling to a subset keeps the old subscription.
        if (refreshTimer.getSubscription() != null) {
            StockSubscription subscription = (StockSubscription) refreshTimer.getSubscription();
            List<String> visibleSymbols = getVisibleSymbols();
            if (TextUtils.equals(subscription.symbol, NumberFormatUtil.join(visibleSymbols, ","))) {
                return;
            }
        }

        restartPollingIfChanged();
    }

    private void unfollowStock(final StockQuote quote) {
        ClientCallback<ApiResult> callback = new ClientCallback<ApiResult>(PortfolioListFragment.this) {
            @Override
            public void onError(SNBFClientException exception) {
                // Errors are only shown while the activity is alive.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ToastUtils.show(exception);
                }
            }

            @Override
            public void onSuccess(ApiResult response) {
                // The fragment may have been removed before the response arrived, and the views
                // would then be unusable.
                if (!PortfolioListFragment.this.isAdded()) {
                    return;
                }
                // remove stock from adapter
                stockAdapter.getQuotes().remove(quote);
                scrollableTable.notifyDataChanged();

                // 取消关注后，刷新分组数据
                fetchPortfolioStocks(portfolio);

                ToastUtils.show(R.string.cancel_follow_success);
            }
        };
        ApiManager.getHttpClient().unfollowStock(quote.getSymbol(), callback);
    }

    private void openRemarkEditor(StockQuote quote) {
        StockRemarkActivity.start(getContext(), quote.getRemark(), quote.toV4());
    }

    public void openGroupManager() {
        // Without a portfolio there is nothing to manage.
        if (portfolio == null) {
            return;
        }

        Bundle arguments = new Bundle();
        arguments.putInt("extra_category", category);
        arguments.putParcelable("extra_portfolio", portfolio);
        arguments.putString("extra_group_name", portfolio.getName());

        startActivity(SingleFragmentActivity.createIntent(getActivity(),
                PortfolioManagerFragment.class, arguments));

        TrackEvent e;
        if (category == 3) {
            e = new TrackEvent(1400, 4);
        } else {
            e = new TrackEvent(1200, 3);
        }
        e.addProperty("action", "1");
        EventTracker.track(e);
    }

    private void moveStockToTop(StockQuote quote) {
        // Manual ordering is refused while a column sort is active, because refreshList would
        // re-sort the list and hide the move.
        if (sortConfig.isSorted()) {
            ToastUtils.show(R.string.stock_top_not_support);
            return;
        }

        // list set top
        stockQuotes.remove(quote);
        stockQuotes.add(0, quote);
        // Renumbers rank so the new manual order holds when the list is sorted without a key. For
        // example, moving C in [A,B,C] gives C=0, A=1, B=2.
        updateIndexes(stockQuotes);
        refreshList();

        // push the order to server immediately
        Integer type = portfolio.getType();
        // The group id is sent only for portfolio types -1 and 1. Every other type sends null.
        Integer gid = (type.intValue() == -1 || type.intValue() == 1)
                ? Integer.valueOf(portfolio.getId()) : null;

        ApiManager.getHttpClient().updateStockOrder(
                collectSymbols(), gid, type,
                new ClientCallback<ResultBean>(this) {
                    @Override
                    public void onError(SNBFClientException exception) {
                        ToastUtils.show(exception);
                    }

                    @Override
                    public void onSuccess(ResultBean resultBean) {
                        ToastUtils.show(R.string.operation_success);
                    }
                });
    }

    private List<String> collectSymbols() {
        // Presized to the row count. It keeps the adapter order, which is the order the server
        // stores.
        List<String> symbols = new ArrayList<>(stockAdapter.getQuotes().size());
        for (StockQuote quote : stockAdapter.getQuotes()) {
            symbols.add(quote.getSymbol());
        }
        return symbols;
    }

    private void fetchPortfolioStocks(Portfolio portfolio) {
        quoteRequester.loadQuotes(userId, portfolio, category, new HttpCallback<List<StockQuote>>() {
            @Override
            public void onSuccess(List<StockQuote> stockQuotes) {
                onStocksLoaded(stockQuotes);
            }

            @Override
            public void onError(SNBFClientException exception) {
                ToastUtils.show(exception);
                // This reads the field stockQuotes, not a loaded list. Existing rows stay on
                // failure, and only an empty page switches to the empty view.
                if (stockQuotes == null || stockQuotes.size() > 0) {
                    return;
                }
                updateEmptyState(stockQuotes);
            }
        });
    }

    private void onStocksLoaded(List<StockQuote> quotes) {
        // A response that arrives before the views exist is dropped.
        if (quotes == null || scrollableTable == null || emptyContainer == null) {
            return;
        }

        // Order matters here. Ranks and restrictions are set on the new list before it replaces
        // the field and is sorted and drawn, and the cache then stores the marked list.
        updateEmptyState(quotes);
        updateIndexes(quotes);
        markQuoteLimits(quotes);
        this.stockQuotes = quotes;
        // An empty result is not redrawn. updateEmptyState has already hidden the table.
        if (quotes.size() > 0) {
            refreshList();
        }
        cacheStockQuotes();
    }

    private void updateEmptyState(List<StockQuote> quotes) {
        if (!isAdded() || scrollableTable == null || emptyContainer == null) {
            return;
        }

        // An empty list shows the recommendation fragment in place of the table. A non-empty list
        // hides it again.
        if (quotes.size() <= 0) {
            emptyContainer.setVisibility(View.VISIBLE);
            scrollableTable.setVisibility(View.GONE);
        } else {
            emptyContainer.setVisibility(View.GONE);
            scrollableTable.setVisibility(View.VISIBLE);
        }
        toggleEmptyFragment(quotes.size() <= 0);
    }

    private void updateIndexes(List<StockQuote> quotes) {
        int i = 0;
        while (i < quotes.size()) {
            StockQuote quote = quotes.get(i);
            // rank records the position in the list as given. For [A,B,C] that is 0, 1, 2, and
            // moveStockToTop relies on this after reordering.
            quote.rank = i;
            i++;
        }
    }

    @Override
    public void onReShown() {
        super.onReShown();
        // Quote details are refreshed over HTTP each time the page is shown again.
        loadOtherQuotes();
    }

    public void loadOtherQuotes() {
        // 直接通过http获取报价
        if (MarketPermissionManager.getInstance().hasPermission() || stockQuotes.size() == 0) {
            return;
        }
        if (category != 1) {
            return;
        }

        quoteRequester.refreshQuoteDetails(stockQuotes, new HttpCallback<ArrayList<QuoteUpdate>>() {
            @Override
            public void onSuccess(ArrayList<QuoteUpdate> others) {
                applyOtherQuotes(others);
            }

            @Override
            public void onError(SNBFClientException exception) {
                Logger.error("othersByHttp failed.", exception);
            }
        });
    }

    public void cacheStockQuotes() {
        // Only personal portfolios with at least one row are cached.
        if (!isPersonalPortfolio() || stockQuotes.size() == 0) {
            return;
        }
        // 异步缓存组合行情
        saveSortOrder();
        // The list itself is copied so main-thread changes cannot disturb serialization on the IO
        // thread. The StockQuote objects are shared, and the JSON is written to preferences back
        // on the main thread.
        Observable.just(new ArrayList<StockQuote>(stockQuotes)).map(new Func1<List<StockQuote>, String>() {
            @Override public String call(List<StockQuote> quotes) {
                return GsonProvider.getGson().toJson(quotes);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override public void onCompleted() {
            }

            @Override
            public void onNext(String value) {
                AppPreferences.putString(cacheKey(), value);
            }
        });
    }

    private String cacheKey() {
        // The key combines category, portfolio id and the signed-in account, so accounts and
        // portfolios do not overwrite each other's cache. The fixed locale keeps the digits
        // independent of the device locale.
        return String.format(Locale.CHINA, "%s_%d_%d_%d",
                "key_portfolio_stock_quote", category, portfolio.getId(), AccountManager.getInstance().getUserId()
        );
    }

    public void applyOtherQuotes(List<QuoteUpdate> others) {
        if (stockAdapter == null) {
            return;
        }

        // Merges the updates into stockQuotes and gets back the price changes the adapter uses to
        // show movement.
        Map<String, Double> quotes = quoteRequester.applyRealtimeUpdates(stockQuotes, others);
        stockAdapter.setPriceChanges(quotes);
        // 如果没有滚动表格并且可见
        if (!scrollableTable.isScrolling() && visible) {
            refreshList();
        }
    }

    public List<StockQuote> getVisibleStockQuotes() {
        if (stockAdapter == null || stockQuotes.size() == 0) {
            return Collections.emptyList();
        }

        // 只取当前可见范围内的行情
        int firstVisibleStock = 0;
        RecyclerView.LayoutManager layoutManager = scrollableTable.recyclerView.getLayoutManager();
        if (layoutManager != null) {
            firstVisibleStock = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        // Without a layout manager the range runs to the end of the list.
        int lastVisibleStock = stockQuotes.size();
        if (layoutManager != null) {
            lastVisibleStock = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        if (firstVisibleStock < 0) {
            firstVisibleStock = 0;
        }
        // Example with 10 rows: first 2 and last 6 return rows 2 to 6, and a reported last of 12
        // is clamped to 9.
        if (lastVisibleStock >= stockQuotes.size() - 1) {
            lastVisibleStock = stockQuotes.size() - 1;
        }

        // A last position of -1 after clamping means there are no rows to show.
        if (lastVisibleStock == -1) {
            return Collections.emptyList();
        }

        // When first is not below last, for example a single visible row 3..3, the whole list is
        // returned instead of a slice.
        if (firstVisibleStock >= lastVisibleStock) {
            return stockQuotes;
        }

        try {
            // The returned subList is a view backed by stockQuotes, not a copy.
            return stockQuotes.subList(firstVisibleStock, lastVisibleStock + 1);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return stockQuotes;
        }
    }

    private void restoreCachedQuotes() {
        if (!isPersonalPortfolio()) {
            return;
        }
        String cachedQuotes = AppPreferences.getString(cacheKey(), "");
        // Restores what cacheStockQuotes wrote under the same key. A null result leaves the
        // current list untouched.
        List<StockQuote> cachedStocks = GsonProvider.getGson().fromJson(cachedQuotes,
                new TypeToken<List<StockQuote>>(){}.getType());
        if (cachedStocks != null) {
            // Restrictions are re-applied because the user's permission may differ from when the
            // cache was written.
            markQuoteLimits(cachedStocks);
            stockQuotes.clear();
            stockQuotes.addAll(cachedStocks);
            refreshList();
        }
    }

    // 无权限时，超过20只受限股票的部分标记为限制查看
    private void markQuoteLimits(List<StockQuote> quotes) {
        int normalStockCount = 0;
        for (StockQuote sq : quotes) {
            // Quotes whose type needs no permission are skipped and do not count.
            if (!StockTypeUtils.isPermissionRequired(sq.getType())) {
                continue;
            }
            if (!MarketPermissionManager.getInstance().hasPermission() && !StockTypeUtils.isPermissionFree(sq.getType())) {
                // Counting only happens without market permission and only for types that are not
                // permission-free. For example, with 25 such quotes the first 20 stay open and the
                // last 5 are restricted, with other types in between ignored.
                if (normalStockCount >= 20) {
                    sq.setRestricted(true);
                }
                ++normalStockCount;
            }
        }
    }

    private boolean isPersonalPortfolio() {
        // Any user id of zero or below counts, including the default of -1 used when no id was
        // passed.
        return userId <= 0;
    }

    /**
     * Sticky, so a color change made before this fragment registered is still applied on
     * registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void updateStockColor(StockColorChangeEvent event) {
        if (stockAdapter != null) {
            stockAdapter.initThemeResources();
            refreshList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateStockSetting(StockSettingChangeEvent event) {
        reloadStockList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateStockFollowLists(IntValueHolder event) {
        // Only the page whose category matches the posted value reloads.
        if (event.value == category && portfolio != null) {
            fetchPortfolioStocks(portfolio);
        }
    }

    private List<String> getVisibleSymbols() {
        List<String> symbols = new ArrayList<>();
        List<StockQuote> visibleQuotes = getVisibleStockQuotes();
        if (visibleQuotes != null) {
            for (int i = 0; i < visibleQuotes.size(); i++) {
                StockQuote quote = visibleQuotes.get(i);
                if (quote == null) {
                    continue;
                }
                // Only symbols the user may receive are subscribed: types needing no permission,
                // permission-free types, or types the permission manager allows.
                if (!StockTypeUtils.isPermissionRequired(quote.getType())
                        || StockTypeUtils.isPermissionFree(quote.getType())
                        || MarketPermissionManager.getInstance().hasPermission(quote.getType())) {
                    symbols.add(quote.getSymbol());
                }
            }
        }
        return symbols;
    }

    public boolean canRefreshQuotes() {
        // Polling needs the fragment attached, a personal portfolio, category 1 and the inherited
        // visible flag.
        return isAdded() && isPersonalPortfolio() && category == 1 && visible;
    }

    public void startQuotePolling() {
        if (!canRefreshQuotes()) {
            return;
        }

        List<String> visibleSymbols = getVisibleSymbols();
        // An empty symbol set leaves polling stopped rather than subscribing to nothing.
        if (visibleSymbols.size() == 0) {
            return;
        }

        // The subscription carries the visible symbols joined with commas, and
        // restartPollingIfChanged later compares against this string.
        StockSubscription subscription = new StockSubscription(
                NumberFormatUtil.join(visibleSymbols, ","),
                3);

        if (category == 1) {
            refreshTimer.bindSubscription(subscription);
            refreshTimer.start();
        }
    }

    public void stopQuotePolling() {
        refreshTimer.stop();
        // Clearing the subscription makes the next check in requestQuotesIfChanged or
        // restartPollingIfChanged treat polling as stopped and start it fresh.
        refreshTimer.bindSubscription((SubscriptionTarget) null);
    }

    // 可见股票有未订阅的代码时重新订阅
    private void restartPollingIfChanged() {
        // With no subscription, polling is always restarted.
        if (refreshTimer.getSubscription() != null) {
            StockSubscription subscription = (StockSubscription) refreshTimer.getSubscription();
            List<String> visibleSymbols = getVisibleSymbols();
            boolean changed = false;
            for (String symbol : visibleSymbols) {
                // Commas around both sides match whole symbols only. With subscription "AB,C",
                // symbol A becomes ",A," and is not found in ",AB,C,", so polling restarts.
                if (!("," + subscription.symbol + ",").contains("," + symbol + ",")) {
                    changed = true;
                    break;
                }
            }
            if (!changed) {
                return;
            }
        }
        stopQuotePolling();
        startQuotePolling();
    }

    private void toggleEmptyFragment(boolean visible) {
        // The fragment is looked up by tag on every call, so one instance is reused even after the
        // view is recreated.
        FragmentTransaction trans = getChildFragmentManager().beginTransaction();
        emptyFragment = (PortfolioRecommendFragment) getChildFragmentManager()
                .findFragmentByTag(emptyFragmentTag);
        if (visible) {
            if (emptyFragment == null) {
                emptyFragment = PortfolioRecommendFragment.newInstance(category, userId, portfolio);
            }
            // Added only once. Later calls just show and attach it.
            if (!emptyFragment.isAdded()) {
                trans.add(R.id.fl_empty_container, emptyFragment, emptyFragmentTag);
            }
            trans.show(emptyFragment);
            trans.attach(emptyFragment);
            // Commits allowing state loss, since this runs from network callbacks that can arrive
            // after the state has been saved.
            trans.commitAllowingStateLoss();
        } else if (emptyFragment != null) {
            trans.hide(emptyFragment);
            trans.commitAllowingStateLoss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void showFieldChange(QuoteSortController.SortEvent event) {
        // Events for other categories are ignored. Because the event is sticky, the last one also
        // arrives on registration.
        if (category != event.type) {
            return;
        }
        // Mode 1 swaps the third column only for category 1.
        if (event.mode == 1 && category == 1) {
            sortConfig.replaceThirdOption(event.name);
            refreshList();
        } else if (event.mode == 2) {
            // Mode 2 swaps the third column only in portrait without gesture mode and only when
            // the column is not shown yet, and it always restores the event's sort.
            if (!horizontalScreen && !StockSettingManager.isGestureMode() && !sortConfig.containsOption(event.name)) {
                sortConfig.replaceThirdOption(event.name);
            }
            sortConfig.restoreSortState(event.symbol, event.order);
            refreshList();
        } else if (event.mode == 0) {
            sortConfig.reset();
            refreshList();
        } else if (event.mode == 3) {
            refreshList();
        }
    }

    /**
     * The shared redraw path. It does nothing until setupTableAndListeners has created both the
     * adapter and the table.
     */
    public void refreshList() {
        if (stockAdapter == null || scrollableTable == null) {
            return;
        }

            // stockQuotes is sorted in place, market capitals in the display currency while the
            // adapter shows the currency toggle, before the adapter gets it. Polling is re-checked
            // afterwards because the visible symbols may have changed.
            sortConfig.sortQuotes(stockQuotes, sortConfig.sortKey, sortConfig.sortState, stockAdapter.shouldShowCurrencyToggle());
        stockAdapter.setData(stockQuotes, sortConfig.getOptions(), sortConfig.sortKey, sortConfig.sortState);
        scrollableTable.notifyDataChanged();
        restartPollingIfChanged();
    }

    private String sortKey() {
        // Produces "portfolio_sort_<category>". All portfolios of a category share it.
        return String.format("%s_%d", "portfolio_sort", category);
    }

    /**
     * Quote updates buffered between throttled applies. They are only cleared inside
     * throttledRefresh.
     */
    private List<QuoteUpdate> pendingQuotes = new ArrayList<>();

    /**
     * Starts at 0, so the first update after creation is applied at once.
     */
    private long lastRefreshTime = 0;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuotecUpdate(QuoteUpdateEvent event) {
        // Every update is buffered first. throttledRefresh decides whether to apply the whole
        // buffer now.
        pendingQuotes.add(event.quote);
        throttledRefresh();
    }

    private void throttledRefresh() {
        long now = System.currentTimeMillis();
        // Example: events at 0, 40, 90 and 130 ms apply the first at once, buffer 40 and 90, and
        // apply all three at 130. A flush only happens on a new event, so updates buffered during
        // a scroll wait for the next one.
        if (now - lastRefreshTime >= 100 && scrollableTable != null && !scrollableTable.isScrolling()) {
            applyOtherQuotes(new ArrayList<>(pendingQuotes));
            pendingQuotes.clear();
            // The time is taken after applying, so the 100 ms gap counts from the end of the last
            // redraw.
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    @Override public void onAdLoaded(String tag) {
        if (refreshLayout != null && tag.equals("portfolio")) {
            String mAdKey = AdManager.getInstance().getAdKey(tag);
            View adContainer = AdManager.getInstance().createAdView(mAdKey, getActivity());
            // The cast needs the layout to use a SnowBallADHeader as its refresh header.
            SnowBallADHeader header = (SnowBallADHeader) refreshLayout.getRefreshHeader();
            if (adContainer != null) {
                header.showAd(adContainer);
                // With an ad, the header grows to the ad's height and a short pull of 0.1 triggers
                // the refresh. Without one, the defaults from setupTableAndListeners are restored.
                setRefreshDelta(header.getAdHeight(adContainer));
                refreshLayout.setHeaderTriggerRate(0.1f);
                refreshLayout.setHeaderMaxDragRate(1.0f);
            } else {
                header.hideAd();
                setRefreshDelta(40);
                refreshLayout.setHeaderTriggerRate(1.0f);
                refreshLayout.setHeaderMaxDragRate(3.0f);
            }
        }
    }

    private void setRefreshDelta(float delta) {
        // The pull distance is set through the header height, so header height and trigger
        // distance change together.
        refreshLayout.setHeaderHeight(delta);
    }
}

/*
 * Runs the detail screen for a single security inside its host activity. The screen has a
 * collapsing header holding a chart or fund view, a pager of tab pages, a floating action menu and
 * an order panel that pops up. onCreate reads the starting quote from the arguments. setQuote and
 * pull-to-refresh both call loadQuote, and its result flows through applyQuote into the chart, the
 * order panel, sticky EventBus posts, the action bar title, the pager and the menu, then restarts
 * the two push controllers. The field quote is the state every part reads, so several callbacks
 * drop results whose symbol no longer matches it. Lifecycle methods pause and resume pushes,
 * register and unregister with EventBus, and dispose the account-event subscription.
 */
package com.sollenex.android.stock.stockdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.reflect.TypeToken;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenu;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.SilentSubscriber;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.ErrorDialogHelper;
import com.sollenex.android.base.util.LikeHelper;
import com.sollenex.android.base.util.PortfolioGroupHelper;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.common.search.USearchActivity;
import com.sollenex.android.common.widget.ActionSheet;
import com.sollenex.android.common.widget.FloatingActionMenu;
import com.sollenex.android.common.widget.TradeHistoryDialogFragment;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.commonui.widget.AutoResizeTextView;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFRequestPolicy;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.publictimeline.ui.view.FixBounceBehavior;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stock.StockRemarkActivity;
import com.sollenex.android.stock.WarrantTableActivity;
import com.sollenex.android.stock.cache.QuoteFileCache;
import com.sollenex.android.stock.event.FollowInfoHolder;
import com.sollenex.android.stock.event.QuoteHolder;
import com.sollenex.android.stock.fragment.QuoteChartFragment;
import com.sollenex.android.stock.fund.FundFragment;
import com.sollenex.android.stock.fund.KeyValuePair;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.android.stock.model.StockBigEventData;
import com.sollenex.android.stock.model.StockFollowInfo;
import com.sollenex.android.stock.stockdetail.TabPageController.TabTitle;
import com.sollenex.android.stock.stockdetail.headericon.HeaderIconAdapter;
import com.sollenex.android.stock.stockdetail.headericon.HeaderIconClickEvent;
import com.sollenex.android.stock.stockdetail.headericon.HeaderIconHelper;
import com.sollenex.android.stock.stockdetail.headericon.HeaderIconsEvent;
import com.sollenex.android.stock.stockdetail.headericon.StockHeaderIcon;
import com.sollenex.android.stock.view.MultiPurposeInnerViewPager;
import com.sollenex.android.stock.view.PankouAdBar;
import com.sollenex.android.stock.view.SNBSmartRefreshLayout;
import com.sollenex.android.stock.view.StockBigEventView;
import com.sollenex.android.stock.view.StockMultiMarketIndexQuoteView;
import com.sollenex.android.stockchart.listener.ChartPressListener;
import com.sollenex.android.stockchart.listener.DragListener;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.android.stockchart.view.pankou.listener.PankouPriceListener;
import com.sollenex.android.trade.OrderLiteListener;
import com.sollenex.android.trade.SdkAccountEvent;
import com.sollenex.android.trade.SimulationOrderActivity;
import com.sollenex.android.trade.TradeHelper;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.fragment.OrderLiteFragment;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.account.UserAccountManager;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.stock.option.OptionListActivity;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.PankouSubscription;
import com.sollenex.temp.stock.PushController;
import com.sollenex.temp.stock.QuoteUpdate;
import com.sollenex.temp.stock.QuoteUpdateHours;
import com.sollenex.temp.stock.StockQuote;
import com.sollenex.temp.stock.StockQuoteSubscriber;
import com.sollenex.temp.stock.StockStatus;
import com.sollenex.temp.stock.StockSubscription;
import com.sollenex.temp.stock.SubscriptionParam;
import com.sollenex.temp.stock.event.MarketStatusEvent;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.rensara.framework.message.bus.MessageBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;

import rx.android.content.ContentObservable;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * Depends on BaseFragment for addSubscription, setPageInfo, createTrackEvent,
 * startActivityWithAnimation and the back-press hook overridden below. Child fragments live in
 * getChildFragmentManager: the chart or fund view, the order panel and the tab pages.
 */
public class StockDetailFragment extends BaseFragment {


    /**
     * Static, so one value is shared by every instance. onPageSelected writes it, setupPager reads
     * it to restore the last tab, and onDestroyView clears it so the next screen falls back to
     * findTabIndex.
     */
    private static String savedTabTitle;

    private AppBarLayout appBarLayout;

    /**
     * Null until onCreate reads the arguments. After that, setQuote, resetQuote, the cache restore
     * and applyQuote replace it. Most methods dereference it without a null check, so they need
     * onCreate to have run first.
     */
    private StockQuote quote = null;
    /**
     * Comes from the arguments with a default of 0. It goes to TabPageController, and findTabIndex
     * treats the value 1000 as a request to open the FUND tab.
     */
    private int typeFrom = 0;

    /**
     * setupChart creates only one of these two per quote type: fundFragment when
     * StockTypeUtils.isFund is true, chartFragment otherwise. Every caller checks both for null.
     */
    public QuoteChartFragment chartFragment = null;
    public FundFragment fundFragment = null;

    private ViewGroup actionBar = null;
    private OrderLiteFragment orderFragment = null;
    private RelativeLayout popContainer = null;
    /**
     * Toggled by onHeaderScroll once the header has scrolled more than 100 px. When true,
     * updateActionBarTitle shows the price summary instead of the market status and time.
     */
    private boolean collapsed = false;
    /**
     * Recomputed on every applyQuote. refreshMenu reads it to offer the fund buy-in item (id 10)
     * for types that are neither HK, US nor CN-tradable.
     */
    private boolean specialExchange = false;
    /**
     * Makes the page-open tracking event in applyQuote fire once per fragment instance, however
     * many quotes arrive later.
     */
    private boolean firstLoad = true;
    private StockColorHelper colorHelper = null;
    /**
     * Starts as a default object so refreshMenu and toggleFollow can run before the server
     * answers. loadFollowInfo replaces it. refreshMenu adds no follow item when it is null, and
     * showFollowMenu treats null as not following.
     */
    private StockFollowInfo followInfo = new StockFollowInfo();

    /**
     * Both controllers are created once and reused. setMessageService binds their connection,
     * startSubscriptions binds the quote, and restartSubscriptions and stopSubscriptions start and
     * stop them.
     */
    private PushController quoteUpdater = new PushController(new StockQuoteSubscriber(2000L));
    private PushController pankouUpdater = new PushController(new PankouSubscription(2000L));
    /**
     * Set in onPause and cleared in onResume. onResume restarts pushes and reloads the quote only
     * when it is true, so the first resume after creation leaves that work to setQuote.
     */
    private boolean paused = false;


    private LongSparseArray<Long> sinceIds = new LongSparseArray<>();

    /**
     * True while the header has scrolled at least as far as the tab indicator's y position. The
     * offset listener and onPageSelected use it to tell the activity to enter or exit its
     * pinned-tab mode.
     */
    public boolean pinned = false;


    /**
     * Packs the quote, source type and initial tab name under the keys that onCreate, findTabIndex
     * and setupPager read back. Use this factory, because onCreate needs the arguments and the
     * quote to be present.
     */
    public static StockDetailFragment newInstance(StockQuote stock, int type, String tabTitle) {
        Bundle argument = new Bundle();
        argument.putParcelable("extra_stock", stock);
        argument.putInt("extra_type_from", type);
        argument.putString("extra_tab_name", tabTitle);
        return newInstance(argument);
    }

    private static StockDetailFragment newInstance(Bundle args) {
        StockDetailFragment fragment = new StockDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Nulls the saved child-fragment state before super.onCreate, so child fragments are not
        // restored. The chart, order panel and pager pages are then rebuilt by this class. An
        // exception here is only logged, and setup continues with the arguments.
        try {
            if (savedInstanceState != null) {
                savedInstanceState.putParcelable("android:support:fragments", null);
            }
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            Logger.error(e);
        }
        // Needs non-null arguments that hold a quote. If either is missing, quote.getSymbol on the
        // next line fails.
        quote = getArguments().getParcelable("extra_stock");
        typeFrom = getArguments().getInt("extra_type_from", 0);
        setPageInfo(1600, quote.getSymbol(), "个股页");
        // Both local broadcasts, a login and a saved stock remark, call loadFollowInfo. It
        // refetches the follow state and the header icons for the current symbol.
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN")).subscribe(new SilentSubscriber<Intent>() {
            @Override
            public void onNext(Intent intent) {
                loadFollowInfo();
            }
        }));
        addSubscription(ContentObservable.fromLocalBroadcast(getContext(), new IntentFilter("com.sollenex.android.action_STATUS_REMARK_SAVE")).subscribe(new SilentSubscriber<Intent>() {
            @Override
            public void onNext(Intent intent) {
                loadFollowInfo();
            }
        }));

        // Paired with unsubscribeAccountEvents in onDestroyView. Each account event that carries
        // an account reloads the follow info.
        subscribeAccountEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and cached in rootView. Later calls return it unchanged, so
        // bindViews, setupHeader and the listeners they attach are not run again.
        if (rootView == null) {
            if (getActivity() != null && getActivity() instanceof StockDetailActivity) {
                ((StockDetailActivity) getActivity()).onHeaderExpanded();
            }
            // The action bar and the suspension tip container are part of the activity's layout,
            // not this fragment's. They must be looked up here, before setupHeader and setupChart
            // use them.
            actionBar = (ViewGroup) getActivity().findViewById(R.id.stock_detail_action_bar);
            suspensionTipContainer = (RelativeLayout) getActivity().findViewById(R.id.suspension_about_header_tip_container);
            super.onCreateView(inflater, container, savedInstanceState);

            setHasOptionsMenu(true);
            colorHelper = StockColorHelper.getInstance();

            // Order matters. bindViews needs rootView and quote, and setupHeader needs actionBar,
            // rootView and an attached activity for the menu theme.
            rootView = inflater.inflate(R.layout.fragment_stock_detail_2, container, false);
            bindViews();

            setupHeader();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time a view is created, but setupChart builds a child only while the matching
        // field is still null.
        setupChart();
    }

    /**
     * Main entry point for showing a quote. It cancels requests still running for the previous
     * symbol, makes sure the EventBus registration exists again (resetQuote drops it), and points
     * the index bar, header, chart and fund views at the new quote. Then it starts pushes, shows
     * any cached quote, and requests the live quote, the tradable info and the follow info.
     */
    public void setQuote(StockQuote quote) {
        this.quote = quote;
        cancelRequests();

        // onStart also registers, so the check stops a second registration that EventBus would
        // reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (indexQuoteView != null) {
            indexQuoteView.refreshPages();
        }
        if (headerView != null) {
            headerView.setSymbol(quote.symbol);
        }

        // setRefreshing(true) shows a loading state until applyQuote, called with refresh set,
        // passes the fresh quote and clears it again.
        if (chartFragment != null) {
            chartFragment.setQuote(this.quote);
            chartFragment.setRefreshing(true);
        }
        if (fundFragment != null) {
            fundFragment.setQuote(this.quote);
            fundFragment.setRefreshing(true);
        }

        // 先启动报价订阅
        restartSubscriptions();
        // 先显示缓存的行情
        if (cacheRestorePending) {
            // The flag is cleared before reading, so only the first setQuote of this instance
            // tries the file cache, even if reading or parsing fails.
            cacheRestorePending = false;
            try {
                String cachedQuote = QuoteFileCache.readFile(this.quote.symbol);
                if (!TextUtils.isEmpty(cachedQuote)) {
                    // Parses the cached JSON with Gson and keeps the raw text in _originalJson.
                    // this.quote is assigned before applyQuote, so the symbol check there passes,
                    // and refresh false skips rebuilding the chart and pager.
                    this.quote = GsonProvider.get().fromJson(cachedQuote, new TypeToken<StockQuote>() {
                    }.getType());
                    this.quote._originalJson = cachedQuote;
                    applyQuote(this.quote, false);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        // The account refresh goes out before the quote request. Pull-to-refresh and onResume
        // repeat the same pairing.
        AccountManager.getInstance().refresh();
        // 然后loadQuote出现正确报价
        loadQuote(true);

        // A null callback makes loadTradableInfo use its default, which stores the merged result
        // in tradableInfo.
        loadTradableInfo(null);
        loadFollowInfo();

    }

    /**
     * Cancels the four requests this class keeps handles for. The big-events request has no
     * handle, so its response relies on the symbol check in its callback.
     */
    private void cancelRequests() {
        // 取消之前的请求
        if (quoteRequest != null) {
            quoteRequest.cancel();
        }
        if (tradableRequest != null) {
            tradableRequest.cancel();
        }
        if (headerIconRequest != null) {
            headerIconRequest.cancel();
        }
        if (followInfoRequest != null) {
            followInfoRequest.cancel();
        }
    }

    /**
     * The line-cache view stays visible until resetQuote hides it.
     */
    public void showLineCache() {
        lineCacheView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the screen to a neutral state for a new quote. It hides the cache view and icon
     * panel, expands the header, stops pushes, unregisters from EventBus, shows loading on the
     * chart and fund views, and tells the current tab it is hidden. Only a later setQuote
     * registers again and loads data.
     */
    public void resetQuote(StockQuote quote) {
        this.quote = quote;
        lineCacheView.setVisibility(View.GONE);
        headerView.setSymbol(quote.symbol);
        loadBigEvents();
        if (headerIconContainer != null) {
            headerIconContainer.setVisibility(View.GONE);
        }
        cancelRequests();
        if (appBarLayout != null) {
            // An offset of 0 puts the app bar fully expanded at once, with no animation. Because
            // pinned follows the offset listener, this also brings the pinned state back when the
            // listener fires.
            CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
            if (behavior instanceof AppBarLayout.Behavior) {
                ((AppBarLayout.Behavior) behavior).setTopAndBottomOffset(0);
            }
        }
        stopSubscriptions();
        EventBus.getDefault().unregister(this);
        if (chartFragment != null) {
            chartFragment.setRefreshing(true);
        }
        if (fundFragment != null) {
            fundFragment.setRefreshing(true);
        }
        if (indexQuoteView != null) {
            indexQuoteView.pausePages();
            indexQuoteView.setService(null);
        }
        // selectedTab can be -1 or point past the current tab list after a rebuild, so it is
        // range-checked before getItem.
        if (selectedTab != -1 && selectedTab < pagerAdapter.getCount()) {
            BaseStockDetailFragment f = (BaseStockDetailFragment) pagerAdapter.getItem(selectedTab);
            if (f != null) {
                f.onHidden();
            }
        }
    }

    /**
     * Kept so setMessageService can hand the service to it, and so resetQuote and onPause can
     * pause its pages. Its visibility is switched on in applyQuote for types that pass
     * supportsPankou.
     */
    private StockMultiMarketIndexQuoteView indexQuoteView;
    private MessageService messageService;


    SNBSmartRefreshLayout refreshLayout;
    private StockDetailHeaderView headerView;
    private View rootView;
    View lineCacheView;

    /**
     * Created once in setupPager. Until the first applyQuote with refresh, it is null, and
     * selectedTab stays -1.
     */
    ViewPagerAdapter pagerAdapter;
    MultiPurposeInnerViewPager viewPager;
    /**
     * Kept in a field so openTrade can skip building a second dialog while one is showing.
     */
    private Dialog tradeOptionsDialog;
    TabPageIndicator tabIndicator;

    /**
     * Filled by loadTradableInfo or, as a fallback, by openTrade from the quote. placeOrder and
     * openTradeHistory dereference it, so they depend on openTrade having run first.
     */
    private TradableStockInfo tradableInfo;

    /**
     * Disposed in unsubscribeAccountEvents, which onDestroyView calls.
     */
    private Disposable accountSubscription;

    /** The stock's big events in a row under the quote header; without any, no row. */
    private void loadBigEvents() {
        // The event view is hidden before each request, so a stock with no events, or a late
        // answer for another symbol, leaves no old row on screen.
        final StockBigEventView eventView = (StockBigEventView) headerView.findViewById(R.id.stock_header_big_event);
        eventView.setVisibility(View.GONE);
        final String symbol = quote.symbol;
        ApiManager.getHttpClient().fetchBigEvents(symbol, -1, "single", null, null, 1, 20,
                new ClientCallback<List<StockBigEventData>>(this) {
                    @Override
                    public void onResponse(List<StockBigEventData> events) {
                        // symbol was captured when the request was made. If quote.symbol has
                        // changed since then, the response belongs to an earlier stock and is
                        // ignored.
                        if (events == null || events.isEmpty() || !TextUtils.equals(symbol, quote.symbol)) {
                            return;
                        }
                        eventView.setParentFragment(StockDetailFragment.this);
                        eventView.setStockType(quote.type);
                        eventView.setVisibility(View.VISIBLE);
                        eventView.setBigEventDataAndSymbol(events);
                    }

                    @Override
                    public void onError(SNBFClientException exception) {
                    }
                });
    }

    /**
     * Finds the header views, starts the big-events load and attaches the app-bar offset and
     * pull-to-refresh listeners. It runs once, because onCreateView caches rootView.
     */
    private void bindViews() {
        refreshLayout = (SNBSmartRefreshLayout) rootView.findViewById(R.id.main_content);
        lineCacheView = rootView.findViewById(R.id.line_cache);
        headerView = (StockDetailHeaderView) rootView.findViewById(R.id.stock_detail_header);
        headerView.setSymbol(quote.symbol);
        loadBigEvents();

        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.abl_header);
        final View stockTabView = rootView.findViewById(R.id.tab_indicator_view);
        // verticalOffset is 0 when expanded and grows negative as the header scrolls up, so its
        // absolute value is the distance scrolled.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                StockDetailFragment.this.onHeaderScroll(Math.abs(verticalOffset));

                // The screen pins once the scrolled distance reaches the indicator's y position
                // and unpins below it. Example: indicator at y = 600 gives pinned at offset -600
                // and unpinned at -599. The pinned flag makes each transition fire once. The
                // STATUS and NEWS tabs never enter the activity's pinned-tab mode.
                if (!pinned && Math.abs(verticalOffset) >= stockTabView.getY()) {
                    pinned = true;

                    if (getActivity() != null && getActivity() instanceof StockDetailActivity) {
                        ((StockDetailActivity) getActivity()).onHeaderCollapsed();
                        if (!TextUtils.equals(currentTabTitle(), TabTitle.STATUS.value) && !TextUtils.equals(currentTabTitle(), TabTitle.NEWS.value)) {
                            ((StockDetailActivity) getActivity()).enterPinnedTab();
                        }
                    }

                } else if (pinned && Math.abs(verticalOffset) < stockTabView.getY()) {
                    pinned = false;

                    if (getActivity() != null && getActivity() instanceof StockDetailActivity) {
                        ((StockDetailActivity) getActivity()).onHeaderExpanded();
                        ((StockDetailActivity) getActivity()).exitPinnedTab();
                    }
               }
            }
        });

        // A pull reloads the account, the quote and the follow info, and asks the current tab page
        // to refresh itself.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayoutApi) {
                AccountManager.getInstance().refresh();
                loadQuote(true);
                loadFollowInfo();

                // Only pages that extend BaseStockDetailFragment take part, and only once a tab
                // has been selected.
                if (selectedTab != -1) {
                    Fragment f = pagerAdapter.getItem(selectedTab);
                    if (f instanceof BaseStockDetailFragment) {
                        ((BaseStockDetailFragment) f).onPullRefresh();
                    }
                }

                // The spinner closes after 500 ms whether or not the requests have returned. Their
                // results arrive through their own callbacks.
                refreshLayout.finishRefresh(500);
                EventTracker.track(createTrackEvent(1600, 125));
            }
        });
    }

    private RelativeLayout suspensionTipContainer;

    /**
     * Puts either a FundFragment or a QuoteChartFragment into the chart container, decided by
     * StockTypeUtils.isFund on the current quote. It commits with state loss allowed so it can run
     * after state is saved. applyQuote calls it again whenever refresh is true.
     */
    private void setupChart() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Both branches replace the same container, so if a later quote switches type, the child
        // added last is the one shown.
        if (quote != null && StockTypeUtils.isFund(quote.type)) {
            if (fundFragment == null) {
                fundFragment = FundFragment.newInstance(quote, true);
                transaction.replace(R.id.fl_chart_view, fundFragment, "fund_fragment_tag");
                transaction.commitAllowingStateLoss();
            }
        } else {
            if (chartFragment == null) {
                chartFragment = QuoteChartFragment.newInstance(quote);
                // Turns pull-to-refresh off while the chart is being dragged or long-pressed, so
                // vertical finger movement on the chart does not start a refresh. It is turned
                // back on when the drag or press ends.
                chartFragment.setDragListener(new DragListener() {
                    @Override
                    public void onDragStart(float x, float y) {
                        System.out.println("onDragEventStart");
                        refreshLayout.setEnableRefresh(false);
                    }

                    @Override
                    public void onDragMove(float x, float y) {
                    }

                    @Override
                    public void onDragEnd(float x, float y) {
                        System.out.println("onDragEventEnd");
                        refreshLayout.setEnableRefresh(true);
                    }
                });
                chartFragment.setPressListener(new ChartPressListener() {
                    @Override
                    public void onPressStart(float x, float y) {
                        System.out.println("onPressStart");
                        refreshLayout.setEnableRefresh(false);
                    }

                    @Override
                    public void onPressEnd() {
                        System.out.println("onPressEnd");
                        refreshLayout.setEnableRefresh(true);
                    }

                    @Override
                    public void onPressMove(float x, float y) {}

                    @Override
                    public void onPressCancel(float x, float y) {}
                });
                // The tip container comes from the activity layout that onCreateView looked up.
                // Prices tapped in the chart reach the order panel through pankouPriceListener.
                chartFragment.setPankouListener(pankouPriceListener);
                chartFragment.setTipContainer(suspensionTipContainer);
                transaction.replace(R.id.fl_chart_view, chartFragment, "quote_fragment_tag");
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Builds the tab pager on the first call and only rebuilds its tab list on later calls. A
     * posted task then picks the starting tab. A further one-time step collapses the header when
     * the arguments ask for the CHANGES tab.
     */
    private void setupPager() {
        viewPager = (MultiPurposeInnerViewPager) rootView.findViewById(R.id.tap_view_pager);
        viewPager.setSwipeInnerOnly(true);
        tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.tab_indicator_view);

        // The first branch runs while the pager has no adapter. Everything after the else branch
        // runs on both paths.
        if (viewPager.getAdapter() == null) {
            // Keeps up to 10 pages on each side alive, so switching tabs does not destroy their
            // fragments.
            viewPager.setOffscreenPageLimit(10);
            if (pagerAdapter == null) {
                pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
                viewPager.setAdapter(pagerAdapter);
                selectedTab = -1;
            }
            tabIndicator.setViewPager(viewPager);
            if (getActivity() != null) {
                tabIndicator.setTextBackgroundColor(ResourceUtils.getThemeColor(R.attr.attr_bg_color, getActivity()));
            }
            tabIndicator.setOnPageChangeListener(pageChangeListener);
            tabIndicator.setOnTabReselectedListener(new TabPageIndicator.OnTabReselectedListener() {
                @Override
                public void onTabReselected(int position) {
                    ((BaseStockDetailFragment)pagerAdapter.getItem(position)).refresh();
                }
            });
        } else {
            // The adapter's notifyDataSetChanged builds a new TabPageController from the current
            // quote. With getItemPosition returning POSITION_NONE, every page is recreated.
            viewPager.getAdapter().notifyDataSetChanged();
            tabIndicator.notifyDataSetChanged();
            // Replaces the app bar's layout params so it uses FixBounceBehavior. This happens only
            // on rebuilds, never on the first setup.
            CoordinatorLayout.LayoutParams coordinatorLayoutParams = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            coordinatorLayoutParams.setBehavior(new FixBounceBehavior());
            appBarLayout.setLayoutParams(coordinatorLayoutParams);
        }
        // Posted so it runs after the pager and indicator have been laid out. onPageSelected is
        // called directly because setCurrentItem does not report a tab that is already current,
        // such as index 0.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                if (getContext() == null || pagerAdapter == null || pagerAdapter.mTabTitles == null) {
                    return;
                }

                // A saved title from an earlier selection wins. If it no longer matches any tab,
                // index stays 0. Example: saved "NEWS" with no NEWS tab selects the first tab.
                if (!TextUtils.isEmpty(savedTabTitle)) {
                    int index = 0;
                    for (int i = 0; i < pagerAdapter.mTabTitles.length; i++) {
                        if (savedTabTitle.equals(pagerAdapter.mTabTitles[i].value)) {
                            index = i;
                            break;
                        }
                    }

                    tabIndicator.setCurrentItem(index);
                    pageChangeListener.onPageSelected(index);

                } else {
                    // findTabIndex returns 0 when nothing matches. Index 0 is already current in a
                    // new pager, so setCurrentItem is skipped.
                    int index = findTabIndex(pagerAdapter.mTabTitles);
                    if (index != 0) {
                        tabIndicator.setCurrentItem(index);
                    }
                    pageChangeListener.onPageSelected(index);
                }

                tabIndicator.setVisibility(View.VISIBLE);
            }
        });

        // Set on the first pass, so the collapse below runs at most once per instance, even when
        // setupPager runs again for later quotes.
        if (changesTabScrolled) {
            return;
        }
        changesTabScrolled = true;

        // Continues only when the arguments name the CHANGES tab. Any other tab, or no tab name at
        // all, leaves the header as it is.
        if (getArguments() != null && getArguments().containsKey("extra_tab_name")) {
            String changesTab = getArguments().getString("extra_tab_name");
            if (!TabTitle.CHANGES.value.equals(changesTab)) {
                return;
            }
        } else {
            return;
        }

        // Posted twice so the offset is set after both the indicator and the app bar have laid
        // out. The large negative offset moves the header up so the tabs sit at the top.
        tabIndicator.post(new Runnable() {
            @Override
            public void run() {
                appBarLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
                        if (behavior instanceof AppBarLayout.Behavior) {
                            ((AppBarLayout.Behavior) behavior).setTopAndBottomOffset(-10000);
                        }
                    }
                });
            }
        });

    }

    boolean changesTabScrolled = false;
    private boolean cacheRestorePending = true;

    /**
     * Chooses the starting tab. Priority from lowest to highest: the stored preference (default
     * STATUS), COMPONENT for index quotes, then the argument's tab name when it is not empty.
     */
    public int findTabIndex(TabTitle[] tabTitles) {
        // AppPreferences holds the title that onPageSelected last stored, whichever stock it was
        // chosen on.
        String calculatedTabTitle = AppPreferences.getStockTabSelectedTitle(TabTitle.STATUS.value);
        if (quote != null && StockTypeUtils.isIndex(quote.type)) {
            calculatedTabTitle = TabTitle.COMPONENT.value;
        }
        if (getArguments() != null && getArguments().containsKey("extra_tab_name")) {
            String customTabTitle = getArguments().getString("extra_tab_name");
            if (!TextUtils.isEmpty(customTabTitle)) {
                calculatedTabTitle = customTabTitle;
            }
        }
        // Returns the first position that matches either test. Example: titles [STATUS, FUND],
        // wanted "STATUS", typeFrom 1000 gives 0, because STATUS comes before FUND. Nothing
        // matching gives 0.
        for (int i = 0; i < tabTitles.length; i++) {
            if (typeFrom == 1000 && tabTitles[i] == TabTitle.FUND) {
                return i;
            }
            if (calculatedTabTitle.equals(tabTitles[i].value)) {
                return i;
            }
        }

        return 0;

    }

    /**
     * -1 means no tab has been selected yet. Both setupPager, when it creates the adapter, and the
     * initial state use that value.
     */
    private int selectedTab = -1;

    /**
     * Keeps page callbacks, saved tab state and the activity's pinned mode in step with the
     * selected tab.
     */
    final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // If the tab list has shrunk and the old index is out of range, the whole selection is
            // skipped, including the update of selectedTab.
            if (selectedTab >= pagerAdapter.getCount()) {
                return;
            }
            // The old page is told it lost focus before the new page is told it gained it.
            if (selectedTab != -1) {
                Fragment lastPage = pagerAdapter.getItem(selectedTab);
                if (lastPage instanceof BaseStockDetailFragment) {
                    ((BaseStockDetailFragment)lastPage).onTabUnselected();
                }
            }
             Fragment currentFragment =  pagerAdapter.getItem(position);
                if (currentFragment instanceof BaseStockDetailFragment) {
                    ((BaseStockDetailFragment)currentFragment).onTabSelected();
            }
            // Both the static savedTabTitle and the persisted preference take the new title. The
            // static value restores the tab within this screen's life, and the preference feeds
            // findTabIndex later.
            savedTabTitle = (String) pagerAdapter.getPageTitle(position);
            if (!pinned) {
                Fragment fragment = pagerAdapter.getItem(position);
                if (fragment instanceof BaseStockDetailFragment) {
                    ((BaseStockDetailFragment)fragment).onSelectedWhileExpanded();
                }
            }

            selectedTab = position;
            AppPreferences.setStockTabSelectedTitle(String.valueOf(pagerAdapter.getPageTitle(position)));

            // While pinned, the activity leaves pinned mode and enters it again only when the new
            // tab is neither STATUS nor NEWS.
            if (pinned && getActivity() instanceof StockDetailActivity) {
                ((StockDetailActivity) getActivity()).exitPinnedTab();
                if (!TextUtils.equals(currentTabTitle(), TabTitle.STATUS.value) && !TextUtils.equals(currentTabTitle(), TabTitle.NEWS.value)) {
                    ((StockDetailActivity) getActivity()).enterPinnedTab();
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Text from the latest KeyValuePair event for this symbol. updateActionBarTitle shows it as
     * the subtitle for quote types 23 and 24.
     */
    String fundHeadText = "";

    /**
     * Wires the search button, connects the index quote bar to this fragment and to any message
     * service already set, builds the floating menu and adds the order panel.
     */
    private void setupHeader() {
        actionBar.findViewById(R.id.action_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), USearchActivity.class);
                intent.putExtra("extra_from_page", "sktl");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityWithAnimation(intent, R.anim.pop_in, R.anim.default_fade_out);
            }
        });
        // If setMessageService ran before this view existed, the stored messageService is handed
        // over here. Otherwise it is null until setMessageService is called.
        indexQuoteView = (StockMultiMarketIndexQuoteView) rootView.findViewById(R.id.stock_index_quote_view);
        indexQuoteView.setContainerFragment(this);
        indexQuoteView.setService(messageService);
        refreshMenu();
        setupOrderFragment();
    }

    /**
     * Reuses an order panel that is already attached under its tag, and only creates and attaches
     * a new one if none exists. Only a newly created panel gets the callbacks below. The panel's
     * callbacks show or hide popContainer, which wraps it.
     */
    private void setupOrderFragment() {
        if (!isAdded()) {
            return;
        }
        popContainer = (RelativeLayout) rootView.findViewById(R.id.pop_container);
        // The tag lookup stops a second panel from being added when this runs again for the same
        // child fragment manager.
        orderFragment = (OrderLiteFragment) getChildFragmentManager().findFragmentByTag("order_fragment_tag");
        if (orderFragment == null) {
            orderFragment = OrderLiteFragment.newInstance();
            // onShow slides the container in and onHide and onClose slide it out. onHide also
            // turns the chart's interactive mode off, which placeOrder turns on.
            orderFragment.setTradeCallback(new OrderLiteListener() {
                @Override
                public void onClose() {
                    if (getContext() == null) {
                        return;
                    }
                    FragmentTransaction tran2 = getChildFragmentManager().beginTransaction();
                    tran2.show(orderFragment);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out_duration_150);
                    popContainer.startAnimation(animation);
                    popContainer.setVisibility(View.GONE);
                }

                // With immediately false, the container is hidden without the slide-out animation.
                @Override
                public void onHide(boolean silent, boolean immediately) {
                    if (getContext() == null) {
                        return;
                    }
                    if (immediately) {
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out_duration_150);
                        popContainer.startAnimation(animation);
                    }
                    popContainer.setVisibility(View.GONE);
                    if (chartFragment != null) {
                        chartFragment.setInteractive(false);
                    }
                }

                @Override
                public void onViewOrders() {
                }

                // The show transaction is committed with state loss allowed, and the container
                // becomes visible with or without the slide-in animation.
                @Override
                public void onShow(boolean animation) {
                    if (getContext() == null) {
                        return;
                    }
                    FragmentTransaction tran = getChildFragmentManager().beginTransaction();
                    if (orderFragment != null) {
                        tran.show(orderFragment);
                    }
                    tran.commitAllowingStateLoss();
                    if (popContainer != null) {
                        if (animation) {
                            Animation animation1 = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_in_duration_150);
                            popContainer.startAnimation(animation1);
                        }
                        popContainer.setVisibility(View.VISIBLE);
                    }
                }
            });

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.stock_order_container, orderFragment, "order_fragment_tag")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Puts the stock name into the action bar when the quote has one, then refreshes the subtitle
     * and code through updateActionBarTitle.
     */
    private void updateTitle() {
        if (quote == null) {
            return;
        }
        if (actionBar == null) {
            return;
        }
        if (!TextUtils.isEmpty(quote.name)) {
            AutoResizeTextView textViewSymbol = (AutoResizeTextView) actionBar.findViewById(R.id.action_bar_stock_name);
            textViewSymbol.setText(quote.name);
        }
        updateActionBarTitle();
    }

    /**
     * Re-applies this fragment's header state to the activity: pinned-tab mode when pinned on a
     * tab other than STATUS or NEWS, otherwise the expanded-header state.
     */
    public void syncActivityTimers() {
        if (getActivity() != null && getActivity() instanceof StockDetailActivity) {
            if (pinned) {
                if (!TextUtils.equals(currentTabTitle(), TabTitle.STATUS.value) && !TextUtils.equals(currentTabTitle(), TabTitle.NEWS.value)) {
                    ((StockDetailActivity) getActivity()).enterPinnedTab();
                }
            } else {
                ((StockDetailActivity) getActivity()).onHeaderExpanded();
            }
        }
    }

    /**
     * Returns an empty string until a tab is selected, so the STATUS and NEWS comparisons fail and
     * pinned mode is allowed.
     */
    private String currentTabTitle() {
        if (pagerAdapter != null) {
            if (selectedTab != -1) {
                return String.valueOf(pagerAdapter.getPageTitle(selectedTab));
            }
        }
        return "";
    }

    /**
     * The event carries the symbol in value and the text in key. Events for other symbols are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void fundHeadEvent(KeyValuePair keyPair) {
        if (keyPair == null || !TextUtils.equals(keyPair.value, quote.symbol)) {
            return;
        }
        fundHeadText = keyPair.key;
        updateActionBarTitle();
    }

    /**
     * Merges a pushed market status into the current quote and redraws the subtitle. Only fields
     * present in the payload overwrite stored values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMarketStatus(MarketStatusEvent event) {
        if (quote == null || event == null || event.payload == null || !TextUtils.equals(event.payload.symbol, quote.symbol))
            return;

        // Null fields are skipped, so a partial payload leaves the other stored values in place.
        if (event.payload.status != null) {
            quote.market.status = event.payload.status;
        }
        if (event.payload.timestamp != null) {
            quote.timestamp = event.payload.timestamp;
        }
        if (event.payload.status_id != null) {
            quote.market.statusId = event.payload.status_id;
        }

        updateActionBarTitle();
    }

    /**
     * Expanded header: the subtitle shows trading status plus the quote time, and the code line is
     * shown. Collapsed header: the subtitle shows the coloured price summary.
     */
    private void updateActionBarTitle() {
        TextView textViewStatus = (TextView) actionBar.findViewById(R.id.action_bar_subtitle);

        // Quote types 23 and 24 show fundHeadText instead of a status, and only when market data
        // is present.
        if (!collapsed) {
            // The quote's status number picks a string resource. For status 1, the market's own
            // status text is used, and status ids 2 and 6 are turned into closed or after-hours
            // text.
            if (quote.type == 23 || quote.type == 24) {
                if (quote.market != null) {
                    textViewStatus.setText(fundHeadText);
                }
            } else {
                String status = "";
                if (quote.status == 3)
                    status = getString(R.string.deal_status_exit);
                else if (quote.status == 2)
                    status = getString(R.string.deal_status_suspension);
                else if (quote.status == 0)
                    status = getString(R.string.deal_status_preipo);
                else if (quote.status == 4) {
                    status = getString(R.string.deal_status_recoverable);
                } else if (quote.status == 5) {
                    status = getString(R.string.deal_status_unrecoverable);
                } else if (quote.status == 1) {
                    if (quote.market != null && !TextUtils.isEmpty(quote.market.status)) {
                        status = quote.market.status;
                        // Status id 6 reads as after-hours only for types with after-hours
                        // trading. Every other case of id 2 or 6 reads as closed.
                        if (quote.market.statusId == 2 || quote.market.statusId == 6) {
                            if (StockTypeUtils.hasAfterHoursTrading(quote.type) && quote.market.statusId == 6) {
                                status = ResourceUtils.getString(R.string.hours_after_trade);
                            } else {
                                status = ResourceUtils.getString(R.string.hours_closed);
                            }
                        }
                    }
                }

                String timezone;
                if (StockTypeUtils.isUS(quote.type)) {
                    timezone = " " + getString(R.string.timezone_east_us);
                } else {
                    timezone = " " + getString(R.string.timezone_beijing);
                }

                // The time is appended only while status is 1 with market data. It uses the
                // after-hours timestamp when that is newer, formatted in the market's time zone
                // with a US or Beijing suffix.
                String appended = "";
                if (quote.status == 1 && quote.market != null) {
                    // Example: timestamp 1000 and ppTimestamp 2000 on an after-hours type shows
                    // the ppTimestamp time. With ppTimestamp 500, the regular timestamp is shown.
                    if (StockTypeUtils.hasAfterHoursTrading(quote.type) && quote.ppTimestamp > quote.timestamp) {
                        appended = ChartFormatUtil.format(" MM-dd HH:mm:ss", quote.market.timeZone, quote.ppTimestamp) + timezone;
                    } else {
                        appended = ChartFormatUtil.format(" MM-dd HH:mm:ss", quote.market.timeZone, quote.timestamp) + timezone;
                    }
                }

                String subtitle = status + appended;
                textViewStatus.setText(subtitle);
            }

            TextView textViewSymbol = (TextView) actionBar.findViewById(R.id.title_bar_symbol);
            textViewSymbol.setVisibility(View.VISIBLE);
            if (StockTypeUtils.isOption((quote.type))) {
                textViewSymbol.setText(StockTypeUtils.formatOptionCode(quote.type, quote.code, quote.remainDays));
            } else {
                textViewSymbol.setText(quote.code);
            }

            textViewSymbol.setVisibility(View.VISIBLE);

        } else {
            // 摘要, 最新价(涨跌额 涨跌幅)
            String priceString = StockTypeUtils.formatPrice(quote.tickSize, quote.current);
            // A "+" is added only when the change is above zero. A zero or negative change keeps
            // the formatted text as it is.
            String changeString = String.format("%s%s", quote.change > 0.0 ? "+" : "", StockTypeUtils.formatPrice(quote.tickSize, quote.change));
            String percentString = String.format("%.2f%%", quote.percent);
            // Example: formatted price "12.34", change "0.56", percent 1.23 gives "12.34(+0.56
            // +1.23%)". Percent -1.5 gives "-1.50%" with no plus sign.
            String subtitle = String.format("%s(%s %s)", priceString, changeString, quote.percent > 0.0F ? "+" + percentString : percentString);
            Spannable subtitleColor = new SpannableString(subtitle);
            // The colour comes from the sign of the change through StockColorHelper, and it covers
            // the whole string.
            subtitleColor.setSpan(new ForegroundColorSpan(colorHelper.getColor(quote.change)), 0, subtitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textViewStatus.setText(subtitleColor);
        }

    }

    /**
     * Converts the scrolled distance into the collapsed flag, with a 100 px threshold. Example: 80
     * stays expanded and 120 collapses. Work happens only when the state flips, so each crossing
     * plays the slide animation once.
     */
    private void onHeaderScroll(int offset) {
        if (getContext() == null) {
            return;
        }
        boolean newCollapsed = false;

        // Exactly 100 px still counts as expanded.
        if (offset > 100) {
            newCollapsed = true;
        }

        // When collapsing, the code line is hidden. When expanding, it is shown again and animated
        // together with the subtitle.
        if (collapsed != newCollapsed) {
            collapsed = newCollapsed;
            updateActionBarTitle();

            // 文字平移动画
            int animationResourceId = collapsed ? R.anim.scroll_down_to_up : R.anim.scroll_up_to_down;
            Animation animation = AnimationUtils.loadAnimation(getContext(), animationResourceId);
            TextView textViewStatus = (TextView) actionBar.findViewById(R.id.action_bar_subtitle);
            textViewStatus.startAnimation(animation);

            TextView textViewSymbol = (TextView) actionBar.findViewById(R.id.title_bar_symbol);
            if (!collapsed) {
                textViewSymbol.setVisibility(View.VISIBLE);
                textViewSymbol.startAnimation(animation);
            } else {
                textViewSymbol.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles kept so cancelRequests can drop in-flight calls when the quote changes.
     */
    private HttpRequest<StockQuote> quoteRequest = null;
    private HttpRequest tradableRequest = null;
    private HttpRequest headerIconRequest = null;
    private HttpRequest followInfoRequest = null;
    /**
     * Requests the current quote for the stored symbol. A success is passed to applyQuote and then
     * written to the file cache. A failure only shows a network-error toast.
     */
    private void loadQuote(final boolean refresh) {
        new SNBFRequestPolicy().setPriority(SNBFRequestPolicy.Priority.HIGH);
        ApiManager.peekInstance();
        quoteRequest = ApiManager.getHttpClient().getQuote(quote.symbol, new ClientCallback<StockQuote>(StockDetailFragment.this) {
            @Override
            public void onError(SNBFClientException error) {
                ToastUtils.show(getString(R.string.net_error));
            }

            @Override
            public void onSuccess(final StockQuote result) {
                try {
                    applyQuote(result, refresh);
                    // The file write is scheduled on the background scheduler so it stays off the
                    // main thread. The next setQuote of a new instance reads that file back.
                    ThreadUtils.BackgroundScheduler.schedule(new rx.functions.Action0() {
                        @Override
                        public void call() {
                            QuoteFileCache.cacheQuote(result.symbol, result);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Applies a quote result to every part of the screen. refresh true also rebuilds the chart and
     * the tab pager. Both the cache restore, with false, and the network load go through here.
     */
    private void applyQuote(StockQuote result, boolean refresh) {
        if (!isAdded()) {
            return;
        }
        // Drops a result whose symbol differs from the current quote, such as a late response
        // after setQuote moved to another stock.
        if (quote == null || !TextUtils.equals(result.symbol, quote.symbol)) {
            return;
        }
        quote = result;
        // For unsupported types, a blocking dialog is shown and nothing else is updated.
        if (!StockTypeUtils.isSupported(quote.type)) {
            showUnsupportedDialog();
            return;
        }
        // Only refresh passes rebuild the chart, so a cached quote leaves the chart as created in
        // onViewCreated.
        if (refresh) {
            setupChart();
        }

        // Assigned before the option check returns, so refreshMenu can read the value even when
        // the rest of this method is skipped.
        specialExchange = StockTypeUtils.supportsFundPurchase(quote.exchange, quote.type, quote.symbol);
        // For an option quote without option permission, the method stops before anything is
        // posted or shown, leaving only the permission dialog.
        if (StockTypeUtils.isOption(quote.type)) {
            if (!AccountManager.getInstance().isOptionAvailable()) {
                // 提示没有权限
                showOptionPermissionDialog();
                return;
            }
        }
        // Sticky, so tab pages that register later still receive the latest quote and the refresh
        // flag.
        EventBus.getDefault().postSticky(new QuoteHolder(quote, refresh));
        if (refresh && chartFragment != null) {
            chartFragment.setQuote(quote);
            chartFragment.setRefreshing(false);
        }
        // The order panel gets every applied quote, whether or not refresh is set.
        if (orderFragment != null) {
            orderFragment.updateQuote(quote);
        }
        // HK and US stocks without their higher quote level get the order book's offer bar.
        PankouAdBar adBar = (PankouAdBar) rootView.findViewById(R.id.pankou_ad_bar);
        // The level check uses the account's level for the quote's type and exchange. A level of 0
        // on an HK or US stock shows the bar. Any other case hides it.
        if ((StockTypeUtils.isHkStock(quote.type) || StockTypeUtils.isUsStock(quote.type))
                && AccountManager.getInstance().getLevel(quote.type, quote.exchange, StockUtils.isL2Supported(quote, getContext())) == 0) {
            adBar.updateAd(quote);
        } else {
            adBar.hideAd();
        }
        // The title is updated before the pager is rebuilt, and the menu after it, so both reflect
        // the new type and status.
        updateTitle();
        if (refresh) {
            setupPager();
        }
        refreshMenu();

        // Tracked once per instance, on the first quote that gets this far.
        if (firstLoad) {
            TrackEvent trackEvent = new TrackEvent(1600, 56);
            trackEvent.put("symbol", quote.symbol);
            trackEvent.put("type", String.valueOf(quote.type));
            EventTracker.track(trackEvent);
            firstLoad = false;
        }

        // Rebinds the push controllers to the newly applied quote object.
        restartSubscriptions();

        // For types with the index bar, the bar is set to the stock's market and shown, and the
        // refresh layout gets a 30 dp bottom margin so the bar does not cover content.
        if (supportsPankou(quote.type)) {
            indexQuoteView.setCurrentMarketByStockType(quote.type);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) refreshLayout.getLayoutParams();
            params.bottomMargin = (int) DisplayUtils.dpToPx(30.0F);
            indexQuoteView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A dialog that cannot be cancelled, posted to the UI thread. Confirming closes the activity.
     */
    private void showUnsupportedDialog() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MaterialDialog.Builder(getActivity()).title(R.string.tip).content(R.string.stock_type_not_support).positiveText(R.string.confirm).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }).cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    }).cancelable(false).show();
                }
            });
        }
    }

    /**
     * Binds the current quote to both controllers. restartSubscriptions calls this before starting
     * them, so pushes always follow the latest quote object.
     */
    private void startSubscriptions() {
        StockSubscription quoteParam = new StockSubscription(quote, 1);
        quoteUpdater.bindSubscription(quoteParam);
        SubscriptionParam pankouParam = new SubscriptionParam(quote, 1);
        pankouUpdater.bindSubscription(pankouParam);
    }

    /**
     * The quote controller starts normally. The pankou controller uses its default start for CN
     * types and a 200 ms interval for all others.
     */
    private void restartSubscriptions() {
        startSubscriptions();
        quoteUpdater.start();
        if (StockTypeUtils.isCN(quote.type)) {
            pankouUpdater.start();
        } else {
            pankouUpdater.startWithInterval(200L);
        }
    }

    /**
     * A price of 0 is ignored, and nothing happens until the order panel exists.
     */
    PankouPriceListener pankouPriceListener = new PankouPriceListener() {
        @Override
        public void onPriceSelected(float price) {
            if (price != 0.0F && orderFragment != null) {
                orderFragment.updatePrice(price);
            }
        }
    };

    private void stopSubscriptions() {
        quoteUpdater.stop();
        pankouUpdater.stop();
    }

    /**
     * True for CN, HK and US types, types 26, 27 and 28, and any type StockTypeUtils marks as
     * having a market index bar.
     */
    private boolean supportsPankou(int stockType) {
        return StockTypeUtils.isCN(stockType) || StockTypeUtils.isHK(stockType) || StockTypeUtils.isUS(stockType) || stockType == 28 || StockTypeUtils.hasMarketIndexBar(stockType) || stockType == 26 || stockType == 27;
    }

    /**
     * Can be called before or after the view exists. The service is stored so setupHeader can hand
     * it to the index bar later, and it is bound to both push controllers at once.
     */
    public void setMessageService(MessageService service) {
        messageService = service;
        quoteUpdater.bindConnection(service);
        pankouUpdater.bindConnection(service);
        if (indexQuoteView != null) {
            indexQuoteView.setService(service);
        }
    }

    /**
     * Rebuilds the floating menu from the current quote, followInfo and specialExchange. Item ids
     * here are the ones menuItemListener handles: 6 trade, 11 open account, 8 and 9 pre-IPO info,
     * 7 repurchase, 10 fund buy-in, 1 comment, 2 alert, 12 options, 0 more, 3 follow.
     */
    private void refreshMenu() {
        int type = quote.type;
        int[] menuAttrs = new int[]{R.attr.attr_icon_toolbar_comment, R.attr.attr_icon_toolbar_share, R.attr.attr_icon_toolbar_more, R.attr.attr_icon_toolbar_remind, R.attr.attr_icon_disclaimer, R.attr.attr_icon_toolbar_add_stock, R.attr.attr_icon_toolbar_setting_custom, R.attr.attr_blk_level2, R.attr.attr_icon_stock_detail_option};

        // The typed-array indexes used below follow menuAttrs: 0 comment icon, 2 more, 3 alert, 5
        // add, 6 watchlist setting, 7 icon colour, 8 option.
        TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(menuAttrs);

        FloatingActionMenu floatingActionMenu = (FloatingActionMenu) rootView.findViewById(R.id.floating_action_view);
        if (floatingActionMenu == null) {
            return;
        }
        floatingActionMenu.clearItems();
        floatingActionMenu.setItemOrientation(LinearLayout.VERTICAL);
        // The icon colour is read from the level-2 attribute at index 7, with 0 as the fallback.
        int iconColor = typedArray.getColor(7, 0);

        // Index quotes get no primary action. The other branches add exactly one highlighted
        // action first, except US type 80, which gets none.
        if (!StockTypeUtils.isIndex(type)) {
            if (StockTypeUtils.isHK(type)) {
                if (30 == type && TradeHelper2.getAccounts().size() > 0) {
                    floatingActionMenu.addItem(6, getString(R.string.stock_detail_menu_trade), "", true, R.drawable.bg_gradient_org_selector);
                } else {
                    floatingActionMenu.addItem(11, getString(R.string.stock_detail_menu_open_hk), "", true, R.drawable.bg_gradient_org_selector);
                }
            } else if (StockTypeUtils.isUS(type)) {
                if (type != 80) {
                    floatingActionMenu.addItem(11, getString(R.string.stock_detail_menu_open_us), "", true, R.drawable.bg_gradient_org_selector);
                }
            } else if (StockTypeUtils.isCNTradable(type)) {

                // When the type is 11 or supports after-hours trading and status is 0, pre-IPO
                // info replaces the trade action.
                boolean isSbOrSd = (quote.type == 11 || StockTypeUtils.hasAfterHoursTrading(quote.type));
                if (isSbOrSd & quote.status == 0) {
                    floatingActionMenu.addItem(8, getString(R.string.trans_type_preipo_info), "", true, R.drawable.bg_gradient_org_selector);
                } else if (quote.type == 14 && quote.status == 0) {
                    floatingActionMenu.addItem(9, getString(R.string.trans_type_bond_preipo_info), "", true, R.drawable.bg_gradient_org_selector);
                } else if (17 == type) {
                    floatingActionMenu.addItem(7, getString(R.string.trans_type_repurchase_sale_out), "", true, R.drawable.bg_gradient_org_selector);
                } else {
                    floatingActionMenu.addItem(6, getString(R.string.stock_detail_menu_trade), "", true, R.drawable.bg_gradient_org_selector);
                }
            } else if (specialExchange) {
                floatingActionMenu.addItem(10, ResourceUtils.getString(StockTypeUtils.isIndexFund(quote.type) ? R.string.dj_buy_index : R.string.dj_buy_in), "", true, R.drawable.bg_gradient_org_selector);
            } else {
                floatingActionMenu.addItem(6, getString(R.string.stock_detail_menu_trade), "", true, R.drawable.bg_gradient_org_selector);
            }
        }
        // The comment item is always added, whatever the type.
        floatingActionMenu.addItem(1, getString(R.string.comment), typedArray.getResourceId(0, 0), iconColor);

        // The price alert is hidden for types 80, 23, 24 and 7, and for type 11 while unlisted.
        boolean hidePriceAlert = (type == 11 && quote.status == StockStatus.UNLISTED.value()) || type == 80 || type == 23 || type == 24 || type == 7;
        if (!hidePriceAlert) {
            floatingActionMenu.addItem(2, getString(R.string.stock_detail_menu_remind), typedArray.getResourceId(3, 0), iconColor);
        }

        if (StockTypeUtils.isOption(type)) {
            floatingActionMenu.addItem(12, getString(R.string.stock_option), typedArray.getResourceId(8, 0), iconColor);
        }

        // The follow item is last and reflects followInfo: the setting entry when following, the
        // add entry otherwise.
        floatingActionMenu.addItem(0, getString(R.string.more), typedArray.getResourceId(2, 0), iconColor);

        if (followInfo != null) {
            if (followInfo.isFollowing) {
                floatingActionMenu.addItem(3, getString(R.string.setting_custom), typedArray.getResourceId(6, 0), iconColor);
            } else {
                floatingActionMenu.addItem(3, getString(R.string.add_to_custom), typedArray.getResourceId(5, 0), iconColor);
            }
        }
        floatingActionMenu.setOnMenuItemSelectedListener(menuItemListener);
        typedArray.recycle();

    }

    /**
     * One handler for three sources: floating-menu ids (small integers), view ids from the more
     * sheet, and item ids from the follow bottom sheet. It returns true when an action was taken.
     */
    private FloatingActionMenu.OnMenuItemSelectedListener menuItemListener = new FloatingActionMenu.OnMenuItemSelectedListener() {
        @Override
        public boolean onMenuItemSelected(int itemId) {
            if (getContext() == null) {
                return false;
            }
            // Guests who tap comment go to login instead of the post screen.
            if (itemId == 1 && UserAccountManager.getInstance().isGuest()) {
                LoginRouter.startLogin(getActivity());
                return false;
            }
            // The index bar collapses before any action, including those that later return false.
            if (indexQuoteView != null) {
                indexQuoteView.collapse();
            }
            // Comment needs a non-empty name. Without one, it falls through both chains and
            // returns false.
            if (itemId == 1 && !TextUtils.isEmpty(quote.name)) {
                Intent intent = new Intent(getActivity(), PostStatusActivity.class);
                intent.putExtra("extra_write_type", 3);
                // Example: name "Foo" with symbol "ABC" gives `<a href="">$Foo(ABC)$</a> ` as the
                // starting text of the post.
                intent.putExtra("extra_auto_text", String.format("<a href=\"\">$%s(%s)$</a> ", quote.name, quote.symbol));
                intent.putExtra("extra_card_type", "stock");
                intent.putExtra("extra_card_param", quote.symbol);
                intent.putExtra("extra_from", "sktl");
                startActivity(intent);
                TrackEvent trackEvent = createTrackEvent(1600, 16);
                trackEvent.put("symbol", quote.symbol);
                trackEvent.put("type", String.valueOf(quote.type));
                EventTracker.track(trackEvent);
                return true;
            }
            if (itemId == 2) {
                String url = UrlBuilder.build("/stock/stockAlert?symbol=" + quote.symbol);
                UrlRouter.open(url, getContext());
                TrackEvent trackEvent = createTrackEvent(1600, 17);
                trackEvent.put("symbol", quote.symbol);
                trackEvent.put("type", String.valueOf(quote.type));
                EventTracker.track(trackEvent);
                return true;
            } else if (itemId == 6) {
                openTrade();
                TrackEvent trackEvent = createTrackEvent(1600, 50);
                trackEvent.put("symbol", quote.symbol);
                EventTracker.track(trackEvent);
                return true;
            } else if (itemId == 11) {
                // Picks an account-opening page by quote type. Types not listed keep the default
                // page.
                String url = "https://www.broker.example?from=appstock";
                if (quote.type == 30 || quote.type == 32 || quote.type == 33 || quote.type == 34) {
                    url = "https://www.broker.example/activity/open?r=30005001&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=app&utm_term=ganggugegu";
                } else if (quote.type == 31) {
                    url = "https://www.broker.example/activity/open?r=30006001&utm_term=gangguzhskh&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=app";
                } else if (quote.type == 0 || quote.type == 4 || quote.type == 5 || quote.type == 6) {
                    url = "https://www.broker.example/activity/open?r=30005002&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=app&utm_term=meigugegu";
                } else if (quote.type == 3) {
                    url = "https://www.broker.example/activity/open?r=30006002&utm_term=meiguzhskh&utm_campaign=M1-khh5&utm_medium=gdw&utm_source=app";
                }
                UrlRouter.open(url, getContext());
                TrackEvent trackEvent = createTrackEvent(1600, 74);
                trackEvent.put("type", String.valueOf(quote.type));
                EventTracker.track(trackEvent);
                return true;
            } else if (itemId == 3) {
                showFollowMenu();
                return true;
            } else if (itemId == 8 || itemId == 9) {
                String url = String.format("%s/S/%s/preipo", "https://community.example", quote.symbol);
                // The current trade account id is added as a query parameter only when one exists.
                if (!TextUtils.isEmpty(TradeHelper2.getCurrentTid())) {
                    url += "?aid=" + TradeHelper2.getCurrentTid();
                }
                UrlRouter.open(url, getContext());
                TrackEvent trackEvent = createTrackEvent(1600, 22);
                trackEvent.put("symbol", quote.symbol);
                trackEvent.put("type", String.valueOf(quote.type));
                EventTracker.track(trackEvent);
                return true;
            } else if (itemId == 10) {
                String url = String.format("https://fund.community.example/ads/redirect?exchange=%s&symbol=%s&source=app&refer=stock", quote.exchange, quote.symbol);
                UrlRouter.open(url, getContext());
                // Index funds and other fund types report different tracking codes. Items 10 and 7
                // match nothing in the second chain, so they end with a return of false.
                final int buyInEventCode;
                if (StockTypeUtils.isIndexFund(quote.type)) {
                    buyInEventCode = 55;
                } else {
                    buyInEventCode = 51;
                }
                TrackEvent trackEvent = createTrackEvent(1600, buyInEventCode);
                trackEvent.put("symbol", quote.symbol);
                trackEvent.put("type", String.valueOf(quote.type));
                EventTracker.track(trackEvent);
            } else if (itemId == 7) {
                TradeHelper2.openTrade(getActivity(), quote.symbol, true, quote.type);
            }
            // The second chain handles ids from the more sheet and the follow sheet, which never
            // collide with the small floating-menu ids.
            if (itemId == android.R.id.home) {
                onBackPressed();
                return true;
            } else if (itemId == 0) {
                showMoreMenu();
                EventTracker.track(createTrackEvent(1600, 43));
                return true;
            } else if (itemId == R.id.menu_warrant_about) {
                Intent intent = new Intent(getActivity(), WarrantTableActivity.class);
                // US is the default area. HK and CN types override it, and the underlying symbol
                // is preferred when the quote has one.
                String exchangeArea = "US";
                if (StockTypeUtils.isHK(quote.type)) {
                    exchangeArea = "HK";
                } else if (StockTypeUtils.isCN(quote.type)) {
                    exchangeArea = "CN";
                }
                intent.putExtra("EXTRA_EXCHANGE_AREA", exchangeArea);
                Bundle bundle = new Bundle();
                bundle.putString("symbol", TextUtils.isEmpty(quote.underlyingSymbol) ? quote.symbol : quote.underlyingSymbol);
                intent.putExtras(bundle);
                startActivity(intent);
                TrackEvent trackEvent = createTrackEvent(1600, 79);
                trackEvent.put("symbol", quote.symbol);
                EventTracker.track(trackEvent);
                return true;
            } else if (itemId == R.id.menu_performance) {
                EventTracker.trackEvent(1600, 110);
                // Simulation needs a logged-in user. Otherwise login opens and the item counts as
                // handled.
                if (UserAccountManager.getInstance().needsLogin()) {
                    LoginRouter.startLogin(getActivity());
                    return true;
                }
                Intent intent = SimulationOrderActivity.createIntent(getContext(), null, "BUY", quote.getSymbol(), quote.getType());
                startActivity(intent);
                return true;
            } else if (itemId == R.id.menu_remark) {
                StockRemarkActivity.start(getContext(), "", quote.toV4());
                return true;
            } else if (itemId == R.id.menu_group) {
                // The category comes from the host activity's portfolio, so the group filter opens
                // on the user's current group.
                int category = getPortfolioCategory();
                PortfolioGroupHelper.showPortfolioFilter((AppBaseActivity) getActivity(), category, new String[] { quote.symbol }, false);
                TrackEvent trackEvent = createTrackEvent(1600, 64);
                trackEvent.put("symbol", quote.symbol);
                trackEvent.put("type", String.valueOf(quote.type));
                EventTracker.track(trackEvent);
                return true;
            } else if (itemId == R.id.menu_disclaimer) {
                View dialogView = getActivity().getLayoutInflater().inflate(R.layout.stock_detail_hk_disclaimer_dialog, null);
                new MaterialDialog.Builder(getActivity()).customView(dialogView, false).show();
                return true;
            } else if (itemId == R.id.delete_from_custom) {
                toggleFollow();
                return true;
            } else if (itemId == 12 || itemId == R.id.menu_us_option) {
                openOptionList();
                return true;
            }
            return false;
        }
    };

    /**
     * Casts the host to StockDetailActivity. Without an activity or a portfolio, the category
     * defaults to 1.
     */
    private int getPortfolioCategory() {
        if (getActivity() != null) {
            Portfolio portfolio = ((StockDetailActivity) getActivity()).getPortfolio();
            if (portfolio != null) {
                return portfolio.getCategory();
            }
        }
        return 1;
    }

    /**
     * Shows the more sheet in two columns with sharing attached. Entries that do not fit the quote
     * type are hidden. Each click sends the entry's view id through menuItemListener, then
     * dismisses the sheet.
     */
    private void showMoreMenu() {
        ActionSheet actionSheet = new ActionSheet((AppBaseActivity) getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.stock_detail_more_action, null, false);

        int type = quote.type;
        // Disclaimer is kept only for HK. Simulation, US options and warrants are kept only where
        // StockTypeUtils says the type supports them.
        if (!StockTypeUtils.isHK(type)) {
            layout.findViewById(R.id.menu_disclaimer).setVisibility(View.GONE);
        }
        if (!StockTypeUtils.supportsSimulation(type)) {
            layout.findViewById(R.id.menu_performance).setVisibility(View.GONE);
        }
        if (!StockTypeUtils.supportsUSOption(type)) {
            layout.findViewById(R.id.menu_us_option).setVisibility(View.GONE);
        }
        if (!StockTypeUtils.hasWarrants(type)) {
            layout.findViewById(R.id.menu_warrant_about).setVisibility(View.GONE);
        }

        // Hidden children still get listeners, but being gone they cannot be tapped.
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuItemListener.onMenuItemSelected(view.getId());
                    actionSheet.dismiss();
                }
            });
        }
        actionSheet.setColumnCount(2);
        actionSheet.setContentView(layout);
        ShareMessage message = createShareMessage();
        actionSheet.setShareMessage(message);
        actionSheet.show();
    }

    /**
     * A stock that is not followed is followed straight away. A followed one opens a settings
     * sheet whose items go through menuItemListener. Each path tracks its state, "2" or "1".
     */
    private void showFollowMenu() {
        if (getContext() == null) {
            return;
        }
        // A null followInfo counts as not following.
        if (followInfo == null || !followInfo.isFollowing) {
            toggleFollow();
            TrackEvent trackEvent = new TrackEvent(1600, 140);
            trackEvent.put("state", "2");
            EventTracker.track(trackEvent);
            return;
        }
        // The sheet is filled from a menu resource and shown only when that resource produced
        // items.
        BottomSheetMenu sheetMenu = new BottomSheetMenu(getContext());
        new MenuInflater(getContext()).inflate(R.menu.stock_menu_setting_custom, sheetMenu);
        BottomSheetListener bottomSheetListener = new BottomSheetListener() {
            @Override
            public void onSheetDismissed(@NonNull BottomSheet bottomSheet, int groupId) {
            }

            @Override
            public void onSheetItemSelected(@NonNull BottomSheet bottomSheet, MenuItem menuItem) {
                menuItemListener.onMenuItemSelected(menuItem.getItemId());
            }

            @Override
            public void onSheetShown(@NonNull BottomSheet bottomSheet) {
            }
        };
        if (sheetMenu.size() > 0) {
            new BottomSheet.Builder(getContext(), AppEngine.getInstance().isNightMode() ? R.style.MyBottomSheetNightStyle : R.style.MyBottomSheetStyle)
                    .setMenu(sheetMenu)
                    .setListener(bottomSheetListener).show();
        }
        TrackEvent trackEvent = new TrackEvent(1600, 140);
        trackEvent.put("state", "1");
        EventTracker.track(trackEvent);
        trackEvent = new TrackEvent(1600, 63);
        trackEvent.put("symbol", quote.symbol);
        trackEvent.put("type", String.valueOf(quote.type));
        EventTracker.track(trackEvent);
    }

    /**
     * Toolbar items go through the same handler as the floating menu, so android.R.id.home reaches
     * onBackPressed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (menuItemListener != null) {
            return menuItemListener.onMenuItemSelected(item.getItemId());
        }
        return false;
    }

    /**
     * Opens the buy, sell and history choices after an account has been chosen. If
     * handleAccountCheck returns true, the flow stops there.
     */
    private void openTrade() {
        // Until loadTradableInfo answers, a quote-derived info stands in, so the account checks
        // have data.
        if (tradableInfo == null) {
            tradableInfo = TradeHelper2.toTradableStockInfo(quote);
        }
        if (TradeHelper2.handleAccountCheck(getActivity(), tradableInfo)) {
            return;
        }
        TradeHelper.selectAccount(tradableInfo, getActivity(), new TradeHelper.TradeCallback() {
            @Override
            public void onSelected(TradeAccount account, TradableStockInfo info) {
                if (!isAdded()) {
                    return;
                }
                if (getContext() == null) {
                    return;
                }
                tradableInfo = info;
                // A new dialog is built only when none is showing, so a second selection callback
                // cannot stack dialogs.
                if (tradeOptionsDialog == null || !tradeOptionsDialog.isShowing()) {
                    tradeOptionsDialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
                    tradeOptionsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    tradeOptionsDialog.setContentView(R.layout.stock_detail_trade_options);
                    tradeOptionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                    Window window = tradeOptionsDialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    lp.windowAnimations = R.style.TradeOptionsAnim;
                    lp.gravity = Gravity.BOTTOM;
                    // Removes the dim-behind flag so the screen behind the bottom sheet stays
                    // undimmed. The dialog is full width, sized to content and pinned to the
                    // bottom.
                    lp.flags = lp.flags & (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setAttributes(lp);
                    setupTradeOptionsDialog();
                    tradeOptionsDialog.show();

                    // The chosen account is bound to the current user id after the dialog is
                    // shown.
                    if (account != null) {
                        String userId = String.valueOf(UserAccountManager.getInstance().getUid());
                        TradeHelper2.bindTradeAccount(userId, account.getTid(), getContext());
                    }
                }
            }
        });
    }

    /**
     * Wires the five dialog buttons. Each one dismisses the dialog after its action, except the
     * trade-home button, which does nothing when the context is gone.
     */
    private void setupTradeOptionsDialog() {
        tradeOptionsDialog.findViewById(R.id.buy_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                placeOrder(false);
                tradeOptionsDialog.dismiss();
            }
        });
        tradeOptionsDialog.findViewById(R.id.sell_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                placeOrder(true);
                tradeOptionsDialog.dismiss();
            }
        });
        tradeOptionsDialog.findViewById(R.id.repeal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTradeHistory();
                tradeOptionsDialog.dismiss();
                EventTracker.trackEvent(1600, 44);
            }
        });
        tradeOptionsDialog.findViewById(R.id.to_trade_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() == null) {
                    return;
                }
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("extra_notification", MainActivity.NOTIFICATION_TRADE);
                startActivity(intent);
                tradeOptionsDialog.dismiss();
            }
        });
        tradeOptionsDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tradeOptionsDialog.dismiss();
            }
        });
    }

    /**
     * Type 17 and types that are not CN-tradable go to the external trade flow. CN trades first
     * try a broker account when the info has no broker list, then fall back to the built-in order
     * panel for the chosen side.
     */
    private void placeOrder(boolean sell) {
        if (quote.type == 17 || !StockTypeUtils.isCNTradable(quote.type)) {
            TradeHelper2.openTrade(getActivity(), quote.symbol, sell, quote.type);
        } else {
            // If openBrokerTrade returns true, the trade is handled there and no tracking event is
            // sent.
            if (tradableInfo.getTrade().getBrokerList().size() == 0 && TradeHelper2.getBrokerAccounts(tradableInfo).size() > 0) {
                if (TradeHelper2.openBrokerTrade(getActivity(), quote.code, sell)) {
                    return;
                }
            }

            if (orderFragment != null) {
                if (chartFragment != null) {
                    chartFragment.setInteractive(true);
                }
                orderFragment.onOrderPlaced(sell ? "SELL" : "BUY");
                orderFragment.onStockInfoLoaded(tradableInfo);
            }
        }

        // Tracking code 19 is for buys. Sells use 21 for type 17 and 20 otherwise.
        TrackEvent trackEvent = new TrackEvent(1600, 19);
        if (sell) {
            if (quote.type == 17) {
                trackEvent = new TrackEvent(1600, 21);
            } else {
                trackEvent = new TrackEvent(1600, 20);
            }

        }
        trackEvent.put("type", String.valueOf(quote.type));
        EventTracker.track(trackEvent);
    }

    /**
     * Uses EventBus's default thread mode, so it runs on the posting thread.
     */
    @Subscribe
    public void onGotoNativeBroker(SdkAccountEvent event) {
        TradeAccount account = event.getAccount();
        if (account != null && account.isSDKAccount()) {
            TradeHelper2.openSdkTrade(account, getActivity(), quote.code, event.isSell());
        }
    }

    /**
     * Uses the same broker-account check as placeOrder before opening history. It needs
     * tradableInfo to be set, which openTrade ensures.
     */
    private void openTradeHistory() {
        if (tradableInfo.getTrade().getBrokerList().size() == 0 && TradeHelper2.getBrokerAccounts(tradableInfo).size() > 0) {
            if (TradeHelper2.showAccountSelector(getActivity())) {
                return;
            }
        }

        TradeHistoryDialogFragment dialogFragment = TradeHistoryDialogFragment.newInstance(this.tradableInfo);
        dialogFragment.show(getChildFragmentManager(), "TradeHistoryDialogFragment");
    }

    /**
     * A null callback uses the default, which stores the result merged with the current quote. The
     * request uses the current account's tid, or an empty tid when there is no account.
     */
    private void loadTradableInfo(HttpCallback<TradableStockInfo> callback) {
        if (callback == null) {
            callback = new ClientCallback<TradableStockInfo>(this) {
                @Override
                public void onSuccess(TradableStockInfo info) {
                    TradableStockInfo newInfo = TradeHelper2.mergeStockInfo(info, quote);
                    tradableInfo = newInfo;
                }

                @Override
                public void onError(SNBFClientException error) {
                    ToastUtils.showError(error);

                    // On error, the toast is shown and the quote-derived info is stored, so
                    // tradableInfo is filled whether or not the request succeeds.
                    onSuccess(TradeHelper2.toTradableStockInfo(quote));
                }
            };
        }
        TradeAccount account = TradeHelper2.getAccountById(TradeHelper2.getCurrentTid());
        String tid = "";
        if (account != null) {
            tid = account.getTid();
        }
        ApiManager.peekInstance();
        tradableRequest = ApiManager.getHttpClient().getTradableInfo(tid, quote.symbol, callback);
    }

    /**
     * Uses the RxJava 2 MessageBus with a raw Consumer, so each event is cast back to AccountEvent
     * before it reaches onAccountEvent.
     */
    private void subscribeAccountEvents() {
        accountSubscription = MessageBus.observe(AccountManager.AccountEvent.class).subscribe(new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object event) {
                handleEvent((AccountManager.AccountEvent) event);
            }

            public void handleEvent(AccountManager.AccountEvent event) {
                StockDetailFragment.this.onAccountEvent(event);
            }
        });
    }

    private void unsubscribeAccountEvents() {
        if (accountSubscription != null && !accountSubscription.isDisposed()) {
            accountSubscription.dispose();
        }
    }

    /**
     * With option permission, opens the option list for this quote. Without it, opens the
     * permission settings page. The tracking event fires either way.
     */
    private void openOptionList() {
        if (AccountManager.getInstance().isOptionAvailable()) {
            Intent intent = new Intent(getActivity(), OptionListActivity.class);
            intent.putExtra("extra_stock", quote);
            startActivity(intent);
        } else {
            UrlRouter.open("https://broker.community.example/activity/level/setting?action=qq_lv1", getActivity());
        }

        TrackEvent trackEvent = new TrackEvent(1600, 88);
        trackEvent.put("symbol", quote.symbol);
        trackEvent.put("type", String.valueOf(quote.type));
        EventTracker.track(trackEvent);
    }

    /**
     * Cannot be cancelled. The positive button opens the permission settings page and leaves the
     * activity open.
     */
    private void showOptionPermissionDialog() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MaterialDialog.Builder(getActivity()).title(R.string.tip).content(R.string.stock_option_no_priviledge).positiveText(R.string.stock_option_positive_btn).negativeText(R.string.cancel)
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    UrlRouter.open("https://broker.community.example/activity/level/setting?action=qq_lv1", getActivity());
                                }
                            })
                            .cancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            }).cancelable(false).show();
                }
            });
        }
    }

    /**
     * Builds the share payload for the stock page. It returns null when no quote is set.
     */
    public ShareMessage createShareMessage() {
        if (quote == null) {
            return null;
        }

        String symbol = quote.symbol;
        int stockType = quote.type;
        String url = String.format("%s/S/%s", "https://community.example", symbol);
        String shareTitle = "$" + quote.name + " (" + quote.symbol + ")$";
        String wxContentType = "";
        ShareMessage message = new ShareMessage();
        String wxFriendContent;
        String wxTitle;
        String wxFriendTitle;
        // Types outside this list get generic text without prices. Listed types include the
        // current price, change and percent, plus a timestamp in the friend content.
        if (stockType != 17 && stockType != 30 && stockType != 0 && stockType != 1 && stockType != 2 && stockType != 3
                && stockType != 11 && stockType != 12 && stockType != 13 && stockType != 60 && stockType != 61 && stockType != 62) {
            String unstockContent = getResources().getString(R.string.unStock_content, shareTitle) + url;
            wxFriendContent = getResources().getString(R.string.unstock_wxfriend_content, shareTitle);

            message.setText(unstockContent);
            wxTitle = shareTitle;
            wxFriendTitle = wxTitle;
        } else {
            wxTitle = shareTitle + "\n" + getResources().getString(R.string.stock_wxtitie, String.valueOf(quote.current),
                    String.valueOf(quote.change), String.valueOf(quote.percent));

            wxContentType = getResources().getString(R.string.stock_share_content, String.valueOf(quote.current), String.valueOf(quote.percent))
                    + getString(R.string.stock_share_content_postfix) + url;
            wxFriendTitle = quote.name + "    " + quote.symbol;
            wxFriendContent = getResources().getString(R.string.stock_wxfriend_content, String.valueOf(quote.current),
                    String.valueOf(quote.change), String.valueOf(quote.percent), DateUtils.format(new Date(System.currentTimeMillis()), "MM-dd HH:mm:ss"));
            message.setText(shareTitle + wxContentType);
        }
        // Both maps always get entries. For types outside the list, the content type stays empty
        // and the friend title equals the share title.
        message.getContentMap().put("wx_content_type", wxContentType);
        message.getContentMap().put("wx_friend_content", wxFriendContent);
        message.getTitleMap().put("wx_title", wxTitle);
        message.getTitleMap().put("wx_friend_title", wxFriendTitle);
        message.setTitle(shareTitle);
        message.setUrl(url);
        message.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.app_icon_rectangle));
        message.setSource(3);
        message.setStock(quote);
        return message;
    }

    /**
     * Follows or unfollows the stock. Unfollowing calls the server at once. Following first opens
     * the group selector, and the request is sent on confirm or when the selector reports failure.
     * Both paths share the callback below.
     */
    private void toggleFollow() {
        final ClientCallback<ApiResult> callback = new ClientCallback<ApiResult>(this) {
            @Override
            public void onError(SNBFClientException error) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ErrorDialogHelper.showError(error, getActivity());
                }
            }

            @Override
            public void onSuccess(ApiResult result) {
                if (!isAdded() || getContext() == null) {
                    return;
                }
                // The list-refresh broadcast is sent for every response, even when the result
                // reports failure.
                Intent intent = new Intent("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
                intent.putExtra("extra_portfolio_category", getPortfolioCategory());
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

                // The local follow flag flips only on a successful result, and the follow
                // broadcast carries the flipped value.
                if (result.isSuccess()) {
                    followInfo.isFollowing = !followInfo.isFollowing;

                    Intent resultContent = new Intent();
                    resultContent.putExtra("extra_stock", quote);
                    getActivity().setResult(Activity.RESULT_OK, resultContent);
                    Intent followIntent = new Intent("com.sollenex.android.action.followStock");
                    followIntent.putExtra("extra_symbol", quote.symbol);
                    followIntent.putExtra("extra_followed", followInfo.isFollowing);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(followIntent);

                    if (followInfo.isFollowing) {
                        ToastUtils.show(R.string.ok_follow_success);

                        LikeHelper.showFollowGuide(getActivity());

                    } else {
                        ToastUtils.show(R.string.cancel_follow_success);
                        TrackEvent trackEvent = new TrackEvent(1600, 38);
                        trackEvent.put("symbol", quote.symbol);
                        trackEvent.put("type", String.valueOf(quote.type));
                        if(getActivity() instanceof StockDetailActivity) {
                            ((StockDetailActivity)getActivity()).appendTrackParams(trackEvent);
                        }
                        EventTracker.track(trackEvent);
                    }
                    refreshMenu();
                } else {
                    // 失败
                    ErrorDialogHelper.showMessage(result.getErrorMessage(), getActivity());
                }
            }
        };
        // The branch is chosen by followInfo before the request, and toggleFollow expects
        // followInfo to be non-null here.
        if (followInfo.isFollowing) {
            ApiManager.peekInstance();
            ApiManager.getHttpClient().unfollowStock(quote.symbol, callback);
        } else {
            final int category = getPortfolioCategory();
            // followStock runs on confirm and when onResult gives false. A true result sends no
            // follow request from here.
            PortfolioGroupHelper.showPortfolioSelector((AppBaseActivity) getActivity(), category, new String[] { quote.symbol }, false, new PortfolioGroupHelper.GroupSelectCallback() {
                @Override
                public void onConfirm() {
                    followStock(callback);
                }

                @Override
                public void onResult(Boolean success) {
                    if (!success) {
                        followStock(callback);
                    }
                }
            });
        }
    }

    /**
     * Wraps the caller's callback so the follow tracking event is sent with a result field after
     * the caller's handler runs.
     */
    private void followStock(final ClientCallback<ApiResult> target) {
        final TrackEvent event = createTrackEvent(1600, 2);
        event.put("symbol", quote.symbol);
        event.put("type", String.valueOf(quote.type));
        if(getActivity() instanceof StockDetailActivity) {
            ((StockDetailActivity)getActivity()).appendTrackParams(event);
        }
        // Extra params from the host activity are added before the request, so both outcomes carry
        // them.
        ClientCallback<ApiResult> trackingCallback = new ClientCallback<ApiResult>(this) {
            @Override
            public void onSuccess(ApiResult result) {
                target.onSuccess(result);
                event.put("result", "success");
                EventTracker.track(event);
            }

            @Override
            public void onError(SNBFClientException error) {
                target.onError(error);
                event.put("result", "error");
                EventTracker.track(event);
            }
        };
        ApiManager.peekInstance();
        ApiManager.getHttpClient().followStock(quote.symbol, 1, trackingCallback);
    }

    /**
     * Merges a pushed quote update into the current quote, then updates the chart, order panel and
     * subtitle. A null status counts as a trading-hours update and is always applied.
     */
    public void onQuoteUpdate(QuoteUpdate update, QuoteUpdateHours status) {
        if (quote == null) {
            return;
        }

        // 非盘中推送只在可交易时段处理
        if (status != null && status != QuoteUpdateHours.TRADING) {
            if (!ChartFormatUtil.isTradingTime(quote.getType())) {
                return;
            }
        }

        // The quote is updated in place, so the order panel gets the same object with new values.
        quote.updateFromQuoteWithHours(update, status);
        if (chartFragment != null) {
            chartFragment.updateQuote(update, status);
        }
        if (orderFragment != null) {
            orderFragment.updateQuote(quote);
        }
        updateActionBarTitle();
    }

    /**
     * Returns the activity header to collapsed and unpinned, disposes the account subscription,
     * unregisters from EventBus, and resets the static tab title.
     */
    @Override
    public void onDestroyView() {

        if (getActivity() != null && getActivity() instanceof StockDetailActivity) {
            ((StockDetailActivity) getActivity()).onHeaderCollapsed();
            ((StockDetailActivity) getActivity()).exitPinnedTab();
        }

        super.onDestroyView();
        unsubscribeAccountEvents();
        EventBus.getDefault().unregister(this);
        // Resetting here means the next instance picks its tab through findTabIndex.
        savedTabTitle = "";
    }

    /**
     * Sends two requests for the current symbol. The follow state refreshes the menu and is posted
     * sticky for tab pages. The header icons are filtered and published. Icon errors are ignored.
     */
    private void loadFollowInfo() {
        followInfoRequest = ApiManager.getHttpClient().getFollowInfo(quote.symbol, new ClientCallback<StockFollowInfo>(this) {
            @Override
            public void onError(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            @Override
            public void onSuccess(StockFollowInfo result) {
                followInfo = result;
                refreshMenu();
                EventBus.getDefault().postSticky(new FollowInfoHolder(result, quote.symbol));
            }
        });

        // The list is cleared and refilled in place, so an adapter already holding it sees the new
        // items after refreshHeaderIconList.
        headerIconRequest = ApiManager.getHttpClient().getHeaderIcons(quote.symbol, new ClientCallback<ArrayList<StockHeaderIcon>>(this) {
            @Override
            public void onSuccess(ArrayList<StockHeaderIcon> result) {
                headerIcons.clear();
                headerIcons.addAll(HeaderIconHelper.filterIcons(result));
                publishHeaderIcons();
            }

            @Override
            public void onError(SNBFClientException error) {

            }
        });
    }

    /**
     * Shared with HeaderIconAdapter and posted in HeaderIconsEvent, so it must be changed in
     * place, not replaced.
     */
    private ArrayList<StockHeaderIcon> headerIcons = new ArrayList<>();

    /**
     * Sticky, so views that register later still receive the icons. The list height is resized
     * only after showHeaderIcons has built the views.
     */
    private void publishHeaderIcons() {
        EventBus.getDefault().postSticky(new HeaderIconsEvent(headerIcons, quote.symbol));
        refreshHeaderIconList();
    }

    /**
     * Only events that carry an account reload the follow info. Other account events do nothing
     * here.
     */
    public void onAccountEvent(AccountManager.AccountEvent event) {
        if (event == null) {
            return;
        }

        if (event.account != null) {
            loadFollowInfo();
        }
    }

    private LinearLayout headerIconContainer;

    private ListView headerIconList;
    private HeaderIconAdapter headerIconAdapter;

    /**
     * On first use, builds the icon panel and gives the adapter the shared icon list. A tap on the
     * panel hides it. Each call expands the header, shows the panel and resizes the list.
     */
    public void showHeaderIcons() {
        if (headerIconContainer == null) {
            headerIconContainer = (LinearLayout) rootView.findViewById(R.id.rl_header_icon_detail);
            headerIconList = (ListView) rootView.findViewById(R.id.lv_header_detail);
            // The adapter keeps the quote from the first call, which stays in place until
            // headerIconContainer is null again.
            headerIconAdapter = new HeaderIconAdapter(getContext(), quote, headerIcons);
            headerIconList.setAdapter(headerIconAdapter);
            SafeClickListener closeListener = new SafeClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    headerIconContainer.setVisibility(View.GONE);
                }
            };

            headerIconContainer.setOnClickListener(closeListener);
        }

        // Expands the header so the panel can be seen.
        appBarLayout.setExpanded(true);
        headerIconContainer.setVisibility(View.VISIBLE);
        refreshHeaderIconList();
    }

    /**
     * Sizes the icon list at 50 dp per row, capped at 70% of screen width. Example: width 1080 px
     * at density 3 gives a 756 px cap. 4 icons need 600 px and get 600, while 6 icons need 900 and
     * get 756.
     */
    private void refreshHeaderIconList() {
        if (headerIconList == null || headerIconAdapter == null) {
            return;
        }

        // Does nothing until showHeaderIcons has created the list and adapter.
        double maxHeight = DisplayUtils.getScreenWidth(getContext()) * 0.7;
        double neededHeight = headerIcons.size() * DisplayUtils.dpToPx(50.0F);

        ViewGroup.LayoutParams params = headerIconList.getLayoutParams();
        if (neededHeight > maxHeight) {
            params.height = (int) maxHeight;
        } else {
            params.height = (int) neededHeight;
        }
        headerIconList.setLayoutParams(params);
        headerIconAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the icon panel only for clicks whose symbol matches the current quote.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void iconContainerClick(HeaderIconClickEvent event) {
        if (event == null) {
            return;
        }

        if (!TextUtils.equals(event.symbol, quote.symbol)) {
            return;
        }

        showHeaderIcons();

        TrackEvent eventTracking = new TrackEvent(1600, 130);
        eventTracking.put("symbol", quote.symbol);
        eventTracking.put("type", "" + quote.type);
        eventTracking.put("name", "全部");
        EventTracker.track(eventTracking);
    }

    /**
     * Back is handled in this order: open icon panel, order panel's own handling, visible order
     * container, then the index bar. Only after all of these does it go to the base fragment.
     */
    @Override
    public boolean onBackPressed() {
        if (headerIconContainer != null && headerIconContainer.getVisibility() == View.VISIBLE) {
            headerIconContainer.setVisibility(View.GONE);
            return true;
        }

        // Without the order container, only the icon panel is checked before the base class.
        if (popContainer == null) {
            return super.onBackPressed();
        }

        if (orderFragment != null && orderFragment.onBackPressed()) {
            return true;
        }

        // A visible container asks the panel to dismiss its result and uses up the back press.
        if (popContainer.getVisibility() == View.VISIBLE) {
            orderFragment.dismissOrderResult(true);
            return true;
        }

        if (indexQuoteView != null) {
            if (indexQuoteView.handleBackPress()) {
                return true;
            }
        }

        return super.onBackPressed();
    }

    /**
     * Marks the screen paused, pauses the index pages, stops both pushes and tells the current tab
     * it is hidden. onResume undoes each step.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;

        if (indexQuoteView != null) {
            indexQuoteView.pausePages();
        }
        stopSubscriptions();
        if (selectedTab != -1 && selectedTab < pagerAdapter.getCount()) {
            BaseStockDetailFragment f = (BaseStockDetailFragment) pagerAdapter.getItem(selectedTab);
            if (f != null) {
                f.onHidden();
            }
        }
    }

    /**
     * Everything runs only while the fragment is visible to the user. Pushes restart and the quote
     * reloads only after a real pause, while the account and follow info refresh on every visible
     * resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // An invisible fragment stays paused and its pushes stay stopped until a later visible
        // resume.
        if (getUserVisibleHint()) {
            if (indexQuoteView != null) {
                indexQuoteView.refreshPages();
            }
            // The reload passes false, so the chart and pager keep their current children.
            if (paused) {
                restartSubscriptions();
                loadQuote(false);
            }
            AccountManager.getInstance().refresh();
            paused = false;
            if (selectedTab != -1 && selectedTab < pagerAdapter.getCount()) {
                BaseStockDetailFragment f = (BaseStockDetailFragment) pagerAdapter.getItem(selectedTab);
                if (f != null) {
                    f.onShown();
                }
            }
            loadFollowInfo();
        }

    }

    /**
     * Paired with onStop. setQuote registers too, so the isRegistered check stops a second
     * registration.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Unregistering here stops sticky and main-thread events while the screen is stopped. onStart
     * registers again.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /* viewpager */
    class ViewPagerAdapter extends PagerAdapter {
        /**
         * A fragment pager adapter. Tabs come from TabPageController, and all adds and removes for
         * one pass are batched in a single transaction that is committed at once in finishUpdate.
         */
        private final FragmentManager mFragmentManager;
        private FragmentTransaction mCurTransaction = null;
        private Fragment mCurrentPrimaryItem = null;
        /**
         * Rebuilt in notifyDataSetChanged, so the tab list follows the quote and typeFrom held at
         * that moment.
         */
        TabPageController tabPageController;
        TabPageController.TabTitle[] mTabTitles;

        /**
         * Reads the outer quote and typeFrom, so it must be created after onCreate has set them.
         */
        public ViewPagerAdapter(FragmentManager fragmentManager) {
            super();
            mFragmentManager = fragmentManager;
            tabPageController = new TabPageController(getContext(), quote, typeFrom);
            mTabTitles = tabPageController.getTabTitles();
        }

        /**
         * The tab list is rebuilt before the base notification, so the pager sees the new count
         * and titles.
         */
        @Override
        public void notifyDataSetChanged() {
            tabPageController = new TabPageController(getContext(), quote, typeFrom);
            mTabTitles = tabPageController.getTabTitles();
            super.notifyDataSetChanged();
        }

        /**
         * Pages come from the controller by title. Whether it returns the same fragment again is
         * up to TabPageController.
         */
        public Fragment getItem(int position) {
            return tabPageController.getPage(mTabTitles[position]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabTitles[position].value;
        }

        @Override
        public int getCount() {
            return mTabTitles.length;
        }

        /**
         * The container needs a view id because fragments are added to it by that id.
         */
        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            if (container.getId() == View.NO_ID) {
                throw new IllegalStateException("ViewPager with adapter " + this
                        + " requires a view id");
            }
        }

        /**
         * Each new page starts with its menu and user-visible hint off. setPrimaryItem turns them
         * on for the current page only.
         */
        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }

            Fragment fragment = getItem(position);
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
            mCurTransaction.add(container.getId(), fragment);

            return fragment;
        }

        /**
         * Removals go into the same pending transaction as adds, so one pager pass commits them
         * together.
         */
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            Fragment fragment = (Fragment) object;
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.remove(fragment);
        }

        /**
         * Turns off the previous primary page's menu and visible hint before turning on the new
         * one's. A repeat call for the same page does nothing.
         */
        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position,
                @NonNull Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment != mCurrentPrimaryItem) {

                if (mCurrentPrimaryItem != null) {
                    mCurrentPrimaryItem.setMenuVisibility(false);
                    mCurrentPrimaryItem.setUserVisibleHint(false);
                }

                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
                mCurrentPrimaryItem = fragment;
            }
        }

        /**
         * commitNow applies the batch right away, so the fragments' views exist before the pager
         * checks them with isViewFromObject.
         */
        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            if (mCurTransaction != null) {
                mCurTransaction.commitNowAllowingStateLoss();
                mCurTransaction = null;
            }
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return ((Fragment) object).getView() == view;
        }

        /**
         * Always reporting POSITION_NONE makes every notifyDataSetChanged destroy and recreate all
         * pages, so a tab list that changes between quotes is rebuilt from scratch.
         */
        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

    }
}

/*
 * Shows one tab of a public timeline feed in a RecyclerView with pull-to-refresh and load-more,
 * and restores up to eight cached rows before the first network response. A refresh runs loadData,
 * then loadTimeline, then the fetchPublicTimeline callback, which fills the adapter; showAdditions
 * and showFooterText then place server-positioned rows, the hot module and the marker or footer
 * row. Taps inside adapter rows come back as messages through callbackHandler to messageCallback.
 * The tab whose category is 200 also gets a banner header, an EventBus subscription and six local
 * broadcast receivers. The loading flag allows one fetch at a time, and the single loadingTimeline
 * object is reused as both the mid-list marker and the end footer.
 */
package com.sollenex.android.publictimeline.core;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.AdManager;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.HandlerCallback;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.WebViewActivity;
import com.sollenex.android.common.imagebrowse.ImageBrowser;
import com.sollenex.android.common.model.parser.PublicTimelineList;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.widget.banner.holder.BannerViewHolder;
import com.sollenex.android.common.widget.banner.holder.HolderCreator;
import com.sollenex.android.common.widget.banner.listener.PageChangeListener;
import com.sollenex.android.community.PostStatusActivity;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.TimelineFeedbackActivity;
import com.sollenex.android.community.model.HotTag;
import com.sollenex.android.community.model.LiveNews;
import com.sollenex.android.community.model.PublicTimeline;
import com.sollenex.android.community.model.PublicTimelineCategory;
import com.sollenex.android.community.model.PublicTimelineHot;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.QuoteCards;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.TimelineFeedback;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.CubeEditorialActivity;
import com.sollenex.android.cube.model.Editorial;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.publictimeline.events.TimelineRefreshEvent;
import com.sollenex.android.publictimeline.ui.adapter.PublicTimelineAdapterV2;
import com.sollenex.android.publictimeline.ui.holder.BannerHolderNew;
import com.sollenex.android.publictimeline.ui.holder.CategoryType;
import com.sollenex.android.publictimeline.ui.holder.CategoryTypeMapper;
import com.sollenex.android.publictimeline.ui.holder.EditorialBannerHolder;
import com.sollenex.android.publictimeline.ui.view.AppBarStateChangeListener;
import com.sollenex.android.publictimeline.ui.view.PublicTimelineLoadMoreView;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.AppBaseActivity;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * Each adapter row is a PublicTimeline whose category selects how it is shown and whose data holds
 * a JSON string. Most methods here parse that string with Gson, edit the parsed object, write it
 * back with setData and then ask the adapter to redraw the row, because editing the parsed copy
 * alone changes nothing on screen.
 */
public class PublicTimelineItemFragmentV2 extends PublicTimelineBaseFragment {
    /**
     * Read from the fragment arguments in onCreate. Its getCategory() value is 200 for the tab
     * that isRecommendTab accepts and 6 for the tab that shows the market-live header. It is also
     * appended to the cache keys, so each tab keeps its own cached rows.
     */
    public PublicTimelineCategory category;
    /**
     * Assigned from outside this class and may stay null. notifyRefreshHandler and
     * notifyAnimateMessage send to it only when it is set.
     */
    public WeakHandler handler;
    /**
     * Created in onCreate around messageCallback and handed to the adapter in setupViews. Rows
     * post messages 102 to 108 through it, so it must exist before setupViews runs.
     */
    public WeakHandler callbackHandler;
    @BindView(R.id.list)
    RecyclerView listView;
    @BindView(R.id.layout_refresh)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.market_live_container)
    LinearLayout marketLiveContainer;
    @BindView(R.id.market_live_refresh)
    ImageView animateView;
    @BindView(R.id.timeline_placeholder)
    FrameLayout timelinePlaceHolder;
    /**
     * Kept across onCreateView calls, so the inflated layout, the ButterKnife bindings and the
     * adapter are built only once per fragment instance.
     */
    private View rootView;
    private PublicTimelineAdapterV2 adapter;
    private LinearLayoutManager layoutManager;
    /**
     * The last fetchHotData result. insertHotModule reads it each time additions are applied, so
     * it keeps taking effect after later refreshes.
     */
    private PublicTimelineHot hotData;
    /**
     * Set by onHotTagSelected. loadHotData reads its id, and loadTimeline reads it and then clears
     * it, so a selected tag affects only the next timeline request.
     */
    private HotTag hotTag;
    /**
     * The row view tapped last. insertTimelineAfterClicked measures from its position and height
     * to decide how far to scroll after adding a card.
     */
    private View lastClickedView;
    /**
     * The timeline id of the last tapped row. insertTimelineAfterClicked searches for this id to
     * find the index where the card goes.
     */
    private long lastClickedTimelineId;
    /**
     * 上次曝光时间(status_id -> 上次曝露时间)
     */
    private LongSparseArray<Long> exposeTimes = new LongSparseArray<>();
    /**
     * Defaults to EXPANDED and is replaced by the argument value and by setAppBarState. While it
     * is EXPANDED, pull-to-refresh stays enabled and insertTimelineAfterClicked adds 75dp to its
     * scroll target.
     */
    private AppBarStateChangeListener.State appBarState = AppBarStateChangeListener.State.EXPANDED;
    /**
     * Rows that showAdditions inserted at server-given positions. The next showAdditions call
     * takes them out before placing new ones, and cacheTimeline skips them.
     */
    private List<PublicTimeline> addedTimelines = new ArrayList<>();
    private BannerHolderNew bannerHolder;
    /**
     * Changed only when the user drags the banner to a new page. showBanner restores this page
     * when it rebuilds or updates the pager.
     */
    private int bannerPosition = 0;
    private long bannerSwitchTime = 0;
    private int firstVisiblePosition = 0;

    /**
     * True from the start of loadTimeline until the finally block of its callback. refreshToTop
     * and loadMore do nothing while it is set, and onResume resets it.
     */
    private boolean loading = false;
    /**
     * Starts true and is set again by requestRefresh. loadTimeline reads it to choose the tracking
     * event and whether maxId is forced to 0, then clears it.
     */
    private boolean forceRefresh = true;
    private boolean visible;
    /**
     * Written at each loadTimeline call, including calls that return early, and read in onResponse
     * to report how long the request took.
     */
    private long requestStartTime;
    private boolean bannerDragging = false;
    /**
     * Sent with the fetch. When it is non-empty on a successful refresh, the toast uses the
     * add-count string and the field is cleared, so the alternate wording appears once.
     */
    private String pendingAddTip;
    /**
     * A single row object that is reused. It has category 9997 when placed at the last-read row
     * and category 9998 with the footer text when the list end is reached. Because it is one
     * instance, it is removed before each re-insertion.
     */
    private PublicTimeline loadingTimeline;
    /**
     * Status id of the last plain status that was tapped. loadStatusCard uses it as the timeline
     * id of the card row it builds.
     */
    private long lastStatusId;

    /**
     * Reports drag starts, and on each stop refreshes the market-live header, the tab icon
     * broadcast and the load-more switch. Exposure bookkeeping runs on every scroll step.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                //滚动事件
                EventTracker.track(createTrackEvent(1100, 65));
            }
            // All steps below use layout positions taken after the list has stopped scrolling, so
            // they run once per gesture and not on every frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int firstPosition = layoutManager.findFirstVisibleItemPosition();
                int itemCount = adapter.getData().size();
                // On the category 6 tab, the header follows the first visible row. The itemCount
                // comparison keeps getItem inside the data list.
                if (category.getCategory() == 6 &&
                        (itemCount > firstPosition)) {
                    updateMarketLive(adapter.getItem(firstPosition));
                }

                // On the recommend tab, reaching position 1 tells the tab bar to show its refresh
                // icon with animation.
                if (firstPosition == 1 && isRecommendTab()) {
                    Intent broadcastRecovery = new Intent("SWITCH_TIMELINE_TAB_ICON_STATE");
                    broadcastRecovery.putExtra("SWITCH_TIMELINE_TAB_ICON_EXTRA_IS_REFRESH", true);
                    broadcastRecovery.putExtra("SWITCH_TIMELINE_TAB_ICON_EXTRA_IS_ANIMATION", true);
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcastRecovery);
                }
                firstVisiblePosition = firstPosition;
                //如果滑到了最后一个item后，显示加载更多
                if (layoutManager.findLastVisibleItemPosition() == adapter.getData().size() + adapter.getHeaderLayoutCount() - 1)
                    adapter.setEnableLoadMore(true);
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Called on every scroll step. Exposure bookkeeping runs on the main thread, where the
            // adapter data is read and changed.
            reportExposure();
        }
    };

    /**
     * Runs on the main thread for messages that adapter rows post through callbackHandler. Nothing
     * is done once the fragment has left its activity, because every branch needs it to start
     * screens or read the adapter.
     */
    private HandlerCallback messageCallback = new HandlerCallback() {
        @Override
        public void handleMessage(Message msg) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // msg.obj carries the row, arg1 carries its vertical offset and arg2 carries a
                // non-zero value when the row is centred. All three are passed on to the feedback
                // screen.
                case 102: {
                    PublicTimeline timeline = (PublicTimeline) msg.obj;
                    int offset = msg.arg1;
                    boolean isCenterVisible = msg.arg2 != 0;
                    PublicTimelineStatus status = GsonProvider.get().fromJson(timeline.getData(), PublicTimelineStatus.class);

                    TrackEvent event2 = createTrackEvent(1100, 47);
                    event2.put("status_id", String.valueOf(status.getStatusId()));
                    EventTracker.track(event2);

                    // A promoted status, or one with no feedback options, is removed at once
                    // instead of opening the feedback screen.
                    if (adapter.getData().contains(timeline) && (status.isPromotion() || status.getFeedback() == null)) {
                        long id = timeline.getTimelineId();
                        for (int i = 0; i < adapter.getData().size(); i++) {
                            if (adapter.getItem(i).getTimelineId() == id) {
                                // The following card row, category 99, is removed before the row
                                // itself. If the row went first, the card would shift down to
                                // index i.
                                if (i < adapter.getData().size() - 1 && adapter.getItem(i + 1).getCategory() == 99) {
                                    adapter.remove(i + 1);
                                }
                                adapter.remove(i);
                                break;
                            }
                        }
                        return;
                    }

                    // Otherwise the feedback screen opens with no transition animation. The
                    // options come from buildFeedbackList.
                    Intent intent = new Intent(activity, TimelineFeedbackActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putFloat("extra_offset", offset);
                    bundle.putLong("extra_timeline_id", timeline.getTimelineId());
                    bundle.putInt("extra_strategy_id", status.getStrategyId());
                    bundle.putLong("extra_status_id", status.getStatusId());
                    bundle.putString("extra_symbol", status.getLinkStockSymbol());
                    bundle.putParcelableArrayList("extra_feedback", buildFeedbackList(status));
                    bundle.putBoolean("extra_is_center", isCenterVisible);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                    break;
                }
                // Forward: opens the post editor, or the login screen, and then records a tracking
                // event with the status id.
                case 103: {
                    Status status = (Status) msg.obj;
                    openPostStatus(status);
                    TrackEvent event1 = new TrackEvent(1002, 3);
                    event1.put("status_id", String.valueOf(status.getStatusId()));
                    event1.put("tab_name", "转发");
                    event1.put("source", "ptl");// public timeline
                    EventTracker.track(event1);
                    break;
                }
                // With zero comments the editor opens straight away. Otherwise the comment list
                // opens already scrolled to the comments.
                case 104: {
                    Status status = (Status) msg.obj;
                    if (status.getCommentsCount() == 0) {
                        openCommentEditor(status);
                    } else {
                        openComments(status);
                    }
                    TrackEvent event = new TrackEvent(1002, 3);
                    event.put("status_id", String.valueOf(status.getStatusId()));
                    event.put("tab_name", "评论");
                    event.put("source", "ptl");
                    EventTracker.track(event);
                    break;
                }
                // Like and unlike results both update the matching row through refreshStatusItem.
                // A null status is ignored.
                case 105: {
                    Status likeSuccessRetStatus = (Status) msg.obj;
                    if (likeSuccessRetStatus != null) {
                        refreshStatusItem(likeSuccessRetStatus, 1);
                    }
                    break;
                }
                case 106: {
                    Status unLikeRetStatus = (Status) msg.obj;
                    if (unLikeRetStatus != null) {
                        refreshStatusItem(unLikeRetStatus, 2);
                    }
                    break;
                }
                // The bundle carries the current image URL, the URL list and the image positions
                // that openImageBrowser reads.
                case 108: {
                    openImageBrowser(msg.getData());
                    break;
                }
            }
        }
    };

    /**
     * Registered only on the recommend tab. It removes the row whose timeline id equals the
     * broadcast id, together with any card row right after it. A missing extra gives -1.
     */
    private BroadcastReceiver feedbackDeleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;
            long feedbackId = intent.getLongExtra("extra_feedback_id", -1);
            if (adapter == null)
                return;
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (adapter.getItem(i).getTimelineId() == feedbackId) {
                    // The card that follows is removed first for the same reason as in message
                    // 102: removing index i first would shift it.
                    if (i < adapter.getData().size() - 1 && adapter.getItem(i + 1).getCategory() == 99) {
                        adapter.remove(i + 1);
                    }
                    adapter.remove(i);
                    break;
                }
            }
        }
    };

    /**
     * Passes a user's follow state from another screen into the adapter. A broadcast without a
     * user is ignored.
     */
    private BroadcastReceiver followUserReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            User user = intent.getParcelableExtra("extra_user");
            if (adapter != null && user != null) {
                adapter.updateFollowState(user.getUserId(), user.isFollowing());
            }
        }
    };

    /**
     * Passes a stock follow change into the adapter. A missing flag counts as not followed.
     */
    private BroadcastReceiver followStockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String symbol = intent.getStringExtra("extra_symbol");
            boolean isFollow = intent.getBooleanExtra("extra_followed", false);
            if (adapter != null) {
                adapter.onStockFollowChanged(symbol, isFollow);
            }
        }
    };

    /**
     * Any symbol received here is passed to the adapter as unfollowed.
     */
    private BroadcastReceiver customStockListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String symbol = intent.getStringExtra("extra_symbol");
            if (adapter != null) {
                adapter.onStockFollowChanged(symbol, false);
            }
        }
    };


    /**
     * A stock colour change redraws the first stock row through refreshStockColor.
     */
    private BroadcastReceiver stockColorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshStockColor();
        }
    };

    /**
     * Acts only when the broadcast marks a retweet and the new status wraps a retweeted one. In
     * that case the original status row gets its counters refreshed.
     */
    private BroadcastReceiver commentSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Status newStatus = intent.getParcelableExtra("extra_status");
            Boolean isRetweet = intent.getBooleanExtra("extra_is_retweet", false);
            if (newStatus != null && newStatus.getRetweetedStatus() != null) {
                if (isRetweet) {
                    refreshStatusItem(newStatus.getRetweetedStatus(), 3);
                }
            }
        }
    };

    /**
     * lastClickedView is saved before the bounds check, so a tap on a position outside the data
     * still replaces it.
     */
    private BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter1, View view, int position) {
            lastClickedView = view;
            if (position < 0 || position >= adapter1.getData().size())
                return;
            PublicTimeline timeline = (PublicTimeline) adapter1.getData().get(position);
            if (timeline == null) {
                return;
            }
            lastClickedTimelineId = timeline.getTimelineId();
            // Tapping the 9997 marker scrolls to the top and refreshes 100 ms later.
            // scrollToPosition takes effect on the next layout pass, and refreshToTop checks the
            // first completely visible position.
            if (timeline.getCategory() == 9997) {
                listView.scrollToPosition(0);
                ThreadUtils.MainThreadScheduler.schedule(() -> refreshToTop(), 100, TimeUnit.MILLISECONDS);
                EventTracker.track(createTrackEvent(1100, 44));
            } else if (timeline.getCategory() == 0) {
                onTimelineClick(timeline, position);
            } else if (timeline.getCategory() == 15 ||
                    timeline.getCategory() == 16) {
                // The data is parsed twice, once as a JsonObject to reach the nested status and
                // once as a status for the outer id.
                JsonObject jsonObject = GsonProvider.get().fromJson(timeline.getData(), JsonObject.class);
                PublicTimelineStatus finalStatus = GsonProvider.get().fromJson(timeline.getData(), PublicTimelineStatus.class);
                PublicTimelineStatus forwardStatus = extractStatus(timeline, jsonObject);

                // Category 15 uses the outer id and falls back to the nested retweeted_status id
                // if that is 0. Category 16 always uses the nested status id and also passes the
                // comment's own "id" as extra_comment_id.
                long originalStatusId = timeline.getCategory() == 15 ? finalStatus.getStatusId() : 0;
                long forwardStatusId = forwardStatus != null ? forwardStatus.getStatusId() : 0;

                Intent intent = new Intent(getContext(), StatusDetailActivity.class);
                intent.putExtra("status_id", originalStatusId != 0 ? originalStatusId : forwardStatusId);
                intent.putExtra("extra_source", "ptl");
                intent.putExtra("extra_recommend", true);
                if (timeline.getCategory() == 16) {
                    intent.putExtra("extra_comment_id", jsonObject.get("id").getAsLong());
                }
                startActivityForResult(intent, 1);
                ((PublicTimelineAdapterV2) adapter1).markReaded(originalStatusId != 0 ? originalStatusId : forwardStatusId, false);
            }
        }
    };

    /**
     * Puts the category and app bar state into the arguments, which onCreate reads back, so both
     * survive when the fragment is recreated.
     */
    public static PublicTimelineItemFragmentV2 newInstance(AppBarStateChangeListener.State appBarState, PublicTimelineCategory category) {

        Bundle args = new Bundle();
        args.putParcelable("extra_category", category);
        args.putSerializable("extra_appbar_state", appBarState);


        PublicTimelineItemFragmentV2 fragment = new PublicTimelineItemFragmentV2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates callbackHandler and loadingTimeline before any view exists. The recommend tab also
     * subscribes to EventBus and registers its local receivers here, so they stay active while the
     * fragment is stopped and are released only in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackHandler = new WeakHandler<>(messageCallback);
        if (getArguments() != null) {
            category = getArguments().getParcelable("extra_category");
            appBarState = (AppBarStateChangeListener.State) getArguments().getSerializable("extra_appbar_state");
        }

        // EventBus throws when the same subscriber is registered twice, hence the isRegistered
        // check.
        if (isRecommendTab() && !EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        loadingTimeline = new PublicTimeline();
        loadingTimeline.setCategory(9997);
        if (isRecommendTab()) {
            IntentFilter feedbackDeleteFilter = new IntentFilter("com.sollenex.android.user.FEEDBACK_DELETE");

            IntentFilter followUserFilter = new IntentFilter("intent_action_follow_status_update");
            IntentFilter followStockFilter = new IntentFilter("com.sollenex.android.action.followStock");
            IntentFilter stockColorFilter = new IntentFilter("com.sollenex.android.action.stockColorChanged");
            IntentFilter customStockListFilter = new IntentFilter("com.sollenex.android.action.CUSTOM_STOCK_FOLLOWED_LIST");
            IntentFilter commentSuccessFilter = new IntentFilter("com.sollenex.android.action.commentSuccess");
            LocalBroadcastManager.getInstance(getHostContext()).registerReceiver(feedbackDeleteReceiver, feedbackDeleteFilter);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(followUserReceiver, followUserFilter);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(followStockReceiver, followStockFilter);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(stockColorReceiver, stockColorFilter);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(customStockListReceiver, customStockListFilter);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(commentSuccessReceiver, commentSuccessFilter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates, binds and builds the adapter. Later calls return the same view
        // after detaching it from its old parent, since a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_cmy_public_timeline_item_v2, container, false);
            bannerHolder = new BannerHolderNew(getContext());
            ButterKnife.bind(this, rootView);
            setupViews();
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Decides whether to refresh when the fragment comes back. Empty data always triggers a
     * refresh. Otherwise the age limit is 2 hours when the new-strategy preference is on and 1
     * hour when it is off. For example, a refresh 90 minutes ago triggers a refresh only without
     * the new strategy.
     */
    @Override
    public void onResume() {
        super.onResume();
        loading = false;

        visible = true;
        long lastRefreshTime = SnowballPreferences.getLong(getContext(), "last_refresh_time", 0);
        boolean dataEmpty = adapter == null || adapter.getData().size() == 0;
        boolean timeOut = System.currentTimeMillis() - lastRefreshTime > 60 * 60 * 1000L;
        boolean needRefresh = false;
        // A pending theme change clears its flag and returns early, which skips both the refresh
        // and the banner restart for this resume.
        if (AppPreferences.getThemeChanged(false)) {
            AppPreferences.setThemeChanged(false);
            return;
        } else if (AppPreferences.getPtlRefreshNewStrategy(false))
            needRefresh = System.currentTimeMillis() - lastRefreshTime > 60 * 60 * 1000L * 2;
        else
            needRefresh = timeOut;
        if (dataEmpty || needRefresh) {
            if (listView != null)
                listView.scrollToPosition(0);
            // Scrolls to the top first and refreshes 600 ms later, so refreshToTop already sees
            // the top row and starts the pull animation directly.
            ThreadUtils.MainThreadScheduler.schedule(() -> requestRefresh(), 600L, TimeUnit.MILLISECONDS);
        }

        if (isRecommendTab() && bannerHolder != null && bannerHolder.pager != null) {
            bannerHolder.pager.startTurning();
        }
    }

    /**
     * Runs after a delay, so it checks that the fragment is still attached. Setting forceRefresh
     * means loadTimeline sends no tracking event and keeps maxId.
     */
    private void requestRefresh() {
        if (getContext() == null)
            return;
        forceRefresh = true;
        refreshToTop();
    }

    /**
     * Stores the first rows and read ids through cacheTimeline and stops the banner auto-turning
     * that onResume started.
     */
    @Override
    public void onPause() {
        adapter.loadMoreComplete();
        super.onPause();

        visible = false;
        cacheTimeline();

        if (isRecommendTab() && bannerHolder != null && bannerHolder.pager != null) {
            bannerHolder.pager.stopTurning();
        }
    }

    /**
     * A sticky event, so one posted before registration is delivered on registration. A card is
     * loaded only within an hour of the last refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(TimelineRefreshEvent event) {
        long lastRefreshTime = SnowballPreferences.getLong(getContext(), "last_refresh_time", 0);
        boolean timeOut = System.currentTimeMillis() - lastRefreshTime > 60 * 60 * 1000L;
        if (!timeOut) {
            loadStatusCard(event.getStatusId());
        }
    }

    /**
     * Failures are ignored. A response without a usable "card" field adds nothing.
     */
    private void loadStatusCard(long statusId) {
        ApiManager.peekInstance().getHttpClient().fetchStatusCard(statusId, new ClientCallback<JsonObject>(this) {
            @Override
            public void onErrorResponse(SNBFClientException error) {

            }

            @Override
            public void onResponse(JsonObject object) {
                if (object == null || !object.has("card") || object.get("card").isJsonNull())
                    return;
                // The card becomes a category 99 row keyed by lastStatusId, which is the form that
                // feedbackDeleteReceiver, message 102 and refreshStatusItem look for.
                PublicTimeline timeline = new PublicTimeline();
                timeline.setCategory(99);
                timeline.setTimelineId(lastStatusId);
                timeline.setData(object.get("card").toString());
                insertTimelineAfterClicked(timeline);
            }
        });
    }

    /**
     * Keeps at most one card row: any existing card is removed, and the new one goes right after
     * the last tapped row. Nothing happens until a row has been tapped.
     */
    private void insertTimelineAfterClicked(PublicTimeline timeline) {
        if (lastClickedView == null)
            return;
        // y is the tapped row's bottom plus 188dp. For example, y 900 plus height 300 plus 564 px
        // at density 3 gives 1764.
        int y = (int) (lastClickedView.getY() + lastClickedView.getHeight() + DisplayUtils.dip2px(getContext(), 188.0F));
        int existedCardPos = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getItem(i).getCategory() == 99) {
                existedCardPos = i;
                adapter.remove(existedCardPos);
                break;
            }
        }
        int clickedPos = 0;
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (lastClickedTimelineId == adapter.getItem(i).getTimelineId()) {
                clickedPos = i;
                int addedPos = i + 1;
                adapter.addData(addedPos, timeline);
                // If the removed card sat above the insert point, the rows shifted up, so 188dp is
                // taken back off the target.
                if (existedCardPos > 0 && existedCardPos < addedPos) {
                    y -= DisplayUtils.dip2px(getContext(), 188.0F);
                }
                break;
            }
        }
        int listHeight = listView.getHeight();

        if (appBarState == AppBarStateChangeListener.State.EXPANDED)
            y += DisplayUtils.dpToPx(75);

        // With EXPANDED adding 225 px, y becomes 1989. With a list height of 1800 the list scrolls
        // 189 px; if y stays within the list, a tapped row above the top is brought back into view
        // by position.
        if (y > listHeight) {
            listView.smoothScrollBy(0, y - listHeight, new AccelerateDecelerateInterpolator());
        } else if (lastClickedView.getY() < 0) {
            listView.smoothScrollToPosition(clickedPos);
        }
    }

    /**
     * Unregisters all six receivers and the EventBus subscription, then releases the adapter,
     * before the base class is destroyed.
     */
    @Override
    public void onDestroy() {
        if (isRecommendTab())
            EventBus.getDefault().unregister(this);
        LocalBroadcastManager.getInstance(getHostContext()).unregisterReceiver(feedbackDeleteReceiver);
        LocalBroadcastManager.getInstance(getHostContext()).unregisterReceiver(followUserReceiver);
        LocalBroadcastManager.getInstance(getHostContext()).unregisterReceiver(followStockReceiver);
        LocalBroadcastManager.getInstance(getHostContext()).unregisterReceiver(stockColorReceiver);
        LocalBroadcastManager.getInstance(getHostContext()).unregisterReceiver(customStockListReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(commentSuccessReceiver);
        if (adapter != null) {
            adapter.release();
        }
        super.onDestroy();
    }

    /**
     * Builds the adapter, binds it to the list with its listeners and then shows cached rows. The
     * adapter gets callbackHandler, so onCreate must already have run.
     */
    private void setupViews() {
        adapter = new PublicTimelineAdapterV2(this, category, callbackHandler);

        if (AppPreferences.getPublicTimelineBanner(true) && isRecommendTab()) {
            // Banner size: the width is the screen width minus 32dp and the height is 0.32 of
            // that. A 1080 px screen at density 3 gives 984 by 314 px.
            FrameLayout.LayoutParams bannerLayoutParams = new FrameLayout.LayoutParams(getCardWidth(), (int) (getCardWidth() * 0.32));
            int margin = (int) DisplayUtils.dpToPx(16);
            int verticalMargin = (int) DisplayUtils.dpToPx(10);
            bannerLayoutParams.setMargins(margin, verticalMargin, margin, verticalMargin);
            bannerHolder.pager.setLayoutParams(bannerLayoutParams);
            // The header is removed before it is added, so the banner never appears twice.
            adapter.removeHeaderView(bannerHolder.rootView);
            adapter.addHeaderView(bannerHolder.rootView);
        }

        if (category.getCategory() == 6) {
            marketLiveContainer.setVisibility(View.VISIBLE);
        } else {
            marketLiveContainer.setVisibility(View.GONE);
        }
        layoutManager = new LinearLayoutManager(getContext());

        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(itemClickListener);
        listView.addOnScrollListener(scrollListener);

        adapter.setEmptyView(R.layout.empty_view_timeline, listView);
        refreshLayout.setOnRefreshListener((OnRefreshListener) refreshLayout -> onRefresh(refreshLayout));
        adapter.setEnableLoadMore(true);
        // Load-more is requested when 5 rows remain below the visible area.
        adapter.setPreLoadNumber(5);
        adapter.setLoadMoreView(new PublicTimelineLoadMoreView());
        adapter.setOnLoadMoreListener(() -> loadMore(), listView);

        // Refresh starts off and is turned on by setAppBarState when the bar is expanded, or by
        // refreshToTop just before autoRefresh.
        setRefreshEnabled(false);

        loadCachedTimeline();
    }

    /**
     * Called by the refresh layout both for a user pull and for autoRefresh from refreshToTop.
     */
    private void onRefresh(RefreshLayout refreshLayout) {
        loadData();
    }

    /**
     * While a fetch is running, the spinner is ended and no request is made. Otherwise a trailing
     * 9998 footer is removed and the next page is asked for below the last real row, with sinceId
     * 0.
     */
    private void loadMore() {
        if (loading) {
            adapter.loadMoreComplete();
            return;
        }
        int size = adapter.getData().size();
        // size greater than 1 leaves a footer that is the only row in place.
        if (size > 1 && adapter.getItem(size - 1).getCategory() == 9998) {
            adapter.remove(size - 1);
        }
        loadTimeline(0, getLastTimelineId(), true);
    }

    /**
     * Pull-to-refresh follows the app bar: it is enabled only while the bar is EXPANDED.
     */
    public void setAppBarState(AppBarStateChangeListener.State appBarState) {
        this.appBarState = appBarState;
        if (appBarState == AppBarStateChangeListener.State.EXPANDED)
            setRefreshEnabled(true);
        else
            setRefreshEnabled(false);
    }

    private void setRefreshEnabled(boolean isEnabled) {
        // listView and refreshLayout are bound together, so a null list means the views are not
        // bound yet.
        if (listView != null) {
            refreshLayout.setEnableRefresh(isEnabled);
        }
    }


    /**
     * Shows saved rows before the network answers. The timeline key carries the category suffix,
     * but the editorials key is shared by all tabs. With cached rows the placeholder is hidden;
     * without them it stays visible.
     */
    private void loadCachedTimeline() {
        String cachedTimeline = AppPreferences.getString(cacheKey("cached_timeline_recommend"), "");
        String cachedEditorials = AppPreferences.getString("cached_editorials", "");

        if (cachedEditorials.length() > 0)
            showBanner(GsonProvider.get().fromJson(cachedEditorials, new TypeToken<List<Editorial>>() {
            }.getType()));

        if (cachedTimeline.length() > 0) {
            ArrayList<PublicTimeline> timelines = GsonProvider.get().fromJson(cachedTimeline, new TypeToken<ArrayList<PublicTimeline>>() {
            }.getType());

            // Cached rows are adjusted before display: today-topic authors get
            // show_followed_button set to false, and TODAY_HOTS rows that have a scroll value get
            // it reset to 0.
            for (int i = 0; i < timelines.size(); i++) {
                if (adapter.isTodayTopic(CategoryTypeMapper.toCategoryType(timelines.get(i).getCategory()))) {
                    JsonObject object = GsonProvider.get().fromJson(timelines.get(i).getData(), JsonObject.class);
                    if (!JsonUtils.isNullOrMissing(object, "user")) {
                        object.getAsJsonObject("user").addProperty("show_followed_button", false);
                        timelines.get(i).setData(GsonProvider.get().toJson(object));
                    }
                }
                if (CategoryTypeMapper.toCategoryType(timelines.get(i).getCategory()) == CategoryType.TODAY_HOTS) {
                    JsonObject object = GsonProvider.get().fromJson(timelines.get(i).getData(), JsonObject.class);
                    if (!JsonUtils.isNullOrMissing(object, "scroll")) {
                        object.addProperty("scroll", 0);
                        timelines.get(i).setData(GsonProvider.get().toJson(object));
                    }
                }
            }
            adapter.setNewData(timelines);
            if (category.getCategory() == 6) {
                updateMarketLive(adapter.getItem(0));
            }
            timelinePlaceHolder.setVisibility(View.GONE);
        } else {
            timelinePlaceHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves at most the first 8 rows, leaving out hot and marker rows (categories 9999, 9997,
     * 9998) and server additions. For example, 10 rows with a hot row at index 3 saves 7 rows.
     */
    private void cacheTimeline() {
        List<PublicTimeline> timelines = adapter.getData();
        if (timelines != null && timelines.size() > 0) {
            List<PublicTimeline> cacheTimelines = new ArrayList<>();
            timelines = timelines.subList(0, timelines.size() <= 8 ? timelines.size() : 8);

            for (PublicTimeline timeline : timelines) {
                if (timeline.getCategory() != 9999 && timeline.getCategory() != 9997 &&
                        timeline.getCategory() != 9998 && !addedTimelines.contains(timeline)) {
                    cacheTimelines.add(timeline);
                }
            }
            AppPreferences.putString(cacheKey("cached_timeline_recommend"), GsonProvider.get().toJson(cacheTimelines));
        }
        if (adapter != null)
            adapter.saveReadedIds();
    }

    /**
     * Gets the list to the top before refreshing. If the first row is not fully visible, it
     * scrolls and calls itself again after 600 ms through onDelayedRefresh; at the top it starts
     * autoRefresh, which leads to loadData. Each call also broadcasts a refresh-count reset.
     */
    public void refreshToTop() {
        if (listView == null || loading) {
            return;
        }
        resetRefreshCount();
        if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0) {
            listView.scrollToPosition(0);
            ThreadUtils.MainThreadScheduler.schedule(() -> onDelayedRefresh(), 600L, TimeUnit.MILLISECONDS);
        } else {
            setRefreshEnabled(true);
            refreshLayout.autoRefresh();
        }
    }

    /**
     * The delayed call may arrive after the fragment has detached, hence the context check.
     */
    private void onDelayedRefresh() {
        if (getContext() == null)
            return;
        refreshToTop();
    }

    private void resetRefreshCount() {
        Intent intent = new Intent("INTENT_TIME_LINE_RESET_REFRESH_COUNT");
        intent.putExtra("EXTRA_TIME_LINE_RESET_REFRESH_COUNT", 0);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * loadHotData runs before loadTimeline because loadTimeline clears hotTag, so both requests
     * carry the same tag id. The sinceId is the first row's id.
     */
    private void loadData() {
        if (ApiManager.peekInstance().getHttpClient() == null) {
            return;
        }
        if (isRecommendTab()) {
            loadEditorials();
            loadHotData();
        }
        loadTimeline(getFirstTimelineId(), 0, false);
    }

    /**
     * An empty or null list hides the banner and removes its header. Otherwise the header is added
     * if it is detached, the pager is created on first use and updated afterwards, and the last
     * dragged page is restored.
     */
    private void showBanner(List<Editorial> editorials) {
        if (getContext() == null && !isRecommendTab()) {
            return;
        }
        if (editorials == null || editorials.size() == 0) {
            bannerHolder.rootView.setVisibility(View.GONE);
            adapter.removeHeaderView(bannerHolder.rootView);
            return;
        }
        if (bannerHolder.rootView.getParent() == null && AppPreferences.getPublicTimelineBanner(true) && isRecommendTab()) {
            bannerHolder.rootView.setVisibility(View.VISIBLE);
            adapter.addHeaderView(bannerHolder.rootView);
        }
        if (bannerHolder.pager.getPageAdapter() == null) {
            bannerHolder.pager.setPages(new HolderCreator() {
                @Override
                public BannerViewHolder createHolder(View view) {
                    return new EditorialBannerHolder(getContext(), view);
                }

                @Override
                public int getLayoutId() {
                    return R.layout.item_head_image;
                }
            }, editorials).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
        } else {
            bannerHolder.pager.updatePages(editorials);
        }

        bannerHolder.pager.startTurning();

        bannerHolder.pager.setCurrentItem(bannerPosition, true);
        // Clearing the old listener first means only the newest listener, which holds the current
        // editorials list, gets page changes.
        bannerHolder.pager.setOnPageChangeListener((PageChangeListener) null);
        bannerHolder.pager.setOnPageChangeListener(new PageChangeListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    bannerDragging = true;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            // Only drag-started page changes count. bannerDragging is set on a drag and cleared at
            // the next selection, so automatic turning never records a switch or reports an ad
            // show.
            @Override
            public void onPageSelected(int position) {
                if (bannerDragging) {
                    bannerDragging = false;
                    bannerSwitchTime = SystemClock.uptimeMillis();
                    bannerPosition = position;
                    if (isRecommendTab()) {
                        TrackEvent event = createTrackEvent(1001, 1);
                        event.put("pos", String.valueOf(position));
                        EventTracker.track(event);
                        AdManager.getInstance().reportShow(editorials.get(position).getId());
                    }
                }
            }
        });

        bannerHolder.pager.setOnItemClickListener(position -> onBannerClick(editorials, position));
    }

    /**
     * Anonymous users opening a URL that needs login get the login screen. Otherwise a URL whose
     * part before "?" contains "/p/discover" opens the native editorial screen, and any other URL
     * goes to UrlRouter. The click is tracked and reported in every case.
     */
    private void onBannerClick(List editorials, int position) {
        Editorial editorial = (Editorial) editorials.get(position);
        String url = editorial.getUrl();
        if (AccountManager.getInstance().isAnonymous() && UrlRouter.isLoginRequired(url) && getActivity() != null) {
            LoginRouter.showLogin(getActivity());
        } else {
            if (url.split("\\?")[0].contains("/p/discover")) {
                Intent intent = new Intent(getActivity(), CubeEditorialActivity.class);
                intent.putExtra("extra_show_footer", true);
                intent.putExtra("extra_editorial_id", editorial.getId());
                getActivity().startActivity(intent);
            } else {
                UrlRouter.route(editorial.getUrl(), getActivity());
            }
        }
        TrackEvent event = new TrackEvent(1100, 3);
        event.put("ad_id", String.valueOf(editorial.getId()));
        event.put("pos", String.valueOf(position));
        EventTracker.track(event);
        AdManager.getInstance().reportClick(editorial.getId(), (AppBaseActivity) getActivity());
    }

    private void loadEditorials() {
        if (ApiManager.peekInstance().getHttpClient() == null) {
            return;
        }
        // The banner is redrawn and the cache replaced only when the JSON of the response differs
        // from the cached JSON, which avoids rebuilding the pager on an unchanged refresh.
        ApiManager.peekInstance().getHttpClient().fetchEditorials(1, 6, new HttpCallback<ArrayList<Editorial>>() {
            @Override
            public void onResponse(ArrayList<Editorial> editorials) {
                if (!AppPreferences.getString("cached_editorials", "").equals(GsonProvider.get().toJson(editorials))) {
                    showBanner(editorials);
                    AppPreferences.putString("cached_editorials", GsonProvider.get().toJson(editorials));
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        });
    }

    private void loadHotData() {
        if (ApiManager.peekInstance().getHttpClient() == null) {
            return;
        }
        // -1 is sent when no tag is selected.
        long tagId = hotTag == null ? -1 : hotTag.getId();
        ApiManager.peekInstance().getHttpClient().fetchHotData(tagId, new ClientCallback<PublicTimelineHot>(this) {
            @Override
            public void onErrorResponse(SNBFClientException error) {
                ToastUtils.showError(error);
            }

            @Override
            public void onResponse(PublicTimelineHot hotData) {
                // The fetched data is kept in a field, so later showAdditions calls can place it
                // again after the list is replaced.
                PublicTimelineItemFragmentV2.this.hotData = hotData;
                if (isRecommendTab())
                    insertHotModule();
            }
        });
    }

    /**
     * Sends message 101 to the external handler before each fetch. It does nothing while handler
     * is unset.
     */
    private void notifyRefreshHandler() {
        if (handler == null) {
            return;
        }
        Message msg = new Message();
        msg.what = 101;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Sends message 104 with the text in its bundle and the category as obj, so the receiver can
     * tell which tab the message is for.
     */
    private void notifyAnimateMessage(String message) {
        Message msg = new Message();
        msg.what = 104;
        Bundle bundle = new Bundle();
        bundle.putString("TIMER_HANDLER_MSG_ANIMATE_MESSAGE_PARAM_MESSAGE_STRING", message);
        msg.obj = category;
        msg.setData(bundle);
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * The monitor and the loading flag allow one request at a time, and both callbacks clear the
     * flag under the same monitor. A plain pull (not forced) is tracked as event 29 with maxId set
     * to 0, a load-more as event 30, and a forced refresh sends no event.
     */
    private synchronized void loadTimeline(long sinceId, long maxId, boolean loadMore) {
        // 记录开始时间
        requestStartTime = System.currentTimeMillis();

        if (loading) {
            return;
        }
        loading = true;
        TrackEvent event = null;
        if (!loadMore && !forceRefresh) {
            event = createTrackEvent(1100, 29);
            maxId = 0;
        } else if (loadMore) {
            event = createTrackEvent(1100, 30);
        }
        forceRefresh = false;
        long tagId = -1;
        if (hotTag != null) {
            tagId = hotTag.getId();
            hotTag = null;
        }
        notifyRefreshHandler();

        TrackEvent thatEvent = event;
        // Requests pages of 8 rows for this tab's category, passing pendingAddTip and the tag id
        // that was just taken.
        ApiManager.peekInstance().getHttpClient().fetchPublicTimeline(sinceId, maxId, 8, category.getCategory(), pendingAddTip, tagId, new ClientCallback<PublicTimelineList>(this) {
            @Override
            public void onErrorResponse(SNBFClientException error) {
                // On failure, load-more only ends its spinner and shows a network footer. A
                // refresh turns load-more off, ends the pull as failed, posts a network-error
                // message and shows the adapter's error view.
                if (loadMore)
                    adapter.loadMoreComplete();
                else
                    refreshLayout.setEnableLoadMore(false);
                try {
                    error.printStackTrace();
                    if (getContext() == null)
                        return;
                    if (listView != null) {
                        if (loadMore)
                            showFooterText(0, true, "文章暂时无法载入，请检查网络设置 >");
                        else {
                            refreshLayout.finishRefresh(false);
                            notifyAnimateMessage(getString(R.string.network_error));
                            timelinePlaceHolder.setVisibility(View.GONE);
                            adapter.showNetworkError(error);
                        }
                    }
                } finally {
                    // Runs even when the method returns early because the fragment detached, so
                    // loading can never stay set.
                    synchronized (PublicTimelineItemFragmentV2.this) {
                        loading = false;
                    }
                }
            }

            @Override
            public void onResponse(PublicTimelineList list) {
                try {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    timelinePlaceHolder.setVisibility(View.GONE);

                    trackRecommendExposure(list.getList());
                    JsonArray jsonArray = list.getAddition();
                    boolean displayTips = list.isDisplayTip();

                    if (list.getList().size() > 0) {
                        // Load-more appends the rows. A negative next max id means no more pages,
                        // so the end footer goes in.
                        if (loadMore) {
                            adapter.addData(list.getList());
                            if (list.getNextMaxId() < 0) {
                                showFooter(list.getList().size(), true);
                            }
                        } else {
                            // The recommend tab, or a response whose next id is newer than the
                            // current first row, replaces the list. Any other response is merged
                            // in front: for example, existing rows [50, 49] and response [52, 51]
                            // give [52, 51, 50, 49].
                            if (isRecommendTab() || list.getNextId() > getFirstTimelineId()) {
                                adapter.setNewData(list.getList());
                            } else
                                adapter.setNewData(mergeTimelines(new ArrayList<>(list.getList()), adapter.getData()));
                            if (adapter.getData().size() > 0)
                                updateMarketLive(adapter.getItem(0));
                            showAdditions(jsonArray, displayTips);
                            // The toast text carries the row count. The add-count wording is used
                            // once while pendingAddTip is set.
                            String message = String.format(Locale.CHINA, context.getResources().getString(R.string.timeline_refresh_list_count), list.getList()
                                    .size());
                            if (!TextUtils.isEmpty(pendingAddTip)) {
                                message = String.format(Locale.CHINA, context.getResources().getString(R.string.timeline_add_list_count), list
                                        .getList().size());
                                pendingAddTip = null;
                            }
                            notifyAnimateMessage(message);
                            // The refresh time is stored only after a non-empty refresh. onResume
                            // and onMessageEvent compare against it.
                            SnowballPreferences.putLong(getContext(), "last_refresh_time", System.currentTimeMillis());
                        }
                        showFooter(list.getList().size(), loadMore);
                    } else {
                        // An empty refresh keeps the current rows, dropping only a trailing
                        // marker, and applies additions again. An empty load-more adds the end
                        // footer.
                        if (loadMore)
                            showFooter(0, true);
                        else {
                            adapter.setNewData(mergeTimelines(new ArrayList<>(), adapter.getData()));
                            showAdditions(jsonArray, displayTips);
                            EventTracker.track(createTrackEvent(1100, 46));
                        }
                    }

                    if (listView.getVisibility() != View.VISIBLE)
                        listView.setVisibility(View.VISIBLE);

                    if (!loadMore) {
                        // After each refresh, the tab icon is told to leave its refresh state,
                        // with animation.
                        Intent intent = new Intent("SWITCH_TIMELINE_TAB_ICON_STATE");
                        intent.putExtra("SWITCH_TIMELINE_TAB_ICON_EXTRA_IS_REFRESH", false);
                        intent.putExtra("SWITCH_TIMELINE_TAB_ICON_EXTRA_IS_ANIMATION", true);
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                    // The event chosen at the start gets the request duration and the row count
                    // before it is sent.
                    if (thatEvent != null) {
                        long duration = System.currentTimeMillis() - requestStartTime;
                        thatEvent.put("duration", String.valueOf(duration));
                        thatEvent.put("count", String.valueOf(list.getList().size()));
                        EventTracker.track(thatEvent);
                    }
                } finally {
                    synchronized (PublicTimelineItemFragmentV2.this) {
                        loading = false;
                    }
                    // Ends the load-more spinner or the pull-to-refresh animation, whatever the
                    // outcome.
                    if (loadMore) {
                        adapter.loadMoreComplete();
                    } else {
                        refreshLayout.finishRefresh(0);
                    }

                }
            }
        });

    }

    /**
     * Changes and returns fromHttp. It drops at most one trailing 9998 or 9997 row left over from
     * the old list.
     */
    private List<PublicTimeline> mergeTimelines(ArrayList<PublicTimeline> fromHttp, List<PublicTimeline> fromLocal) {
        fromHttp.addAll(fromLocal);
        if (!fromHttp.isEmpty() && (fromHttp.get(fromHttp.size() - 1).getCategory() == 9998 || fromHttp.get(fromHttp.size() - 1).getCategory() == 9997))
            fromHttp.remove(fromHttp.size() - 1);
        return fromHttp;
    }

    /**
     * Sends one event for each recommend row whose type is USER or STOCK, with its index in the
     * response list as pos.
     */
    private void trackRecommendExposure(ArrayList<PublicTimeline> timelines) {
        for (int i = 0; i < timelines.size(); i++) {
            PublicTimeline timeline = timelines.get(i);
            if (CategoryTypeMapper.toCategoryType(timeline.getCategory()) == CategoryType.RECOMMEND) {
                String type = GsonProvider.get().fromJson(timeline.getData(), JsonObject.class).get("type").getAsString();
                if ("USER".equals(type) || "STOCK".equals(type)) {
                    TrackEvent event = createTrackEvent(1100, 63);
                    event.put("type", type.toLowerCase());
                    event.put("pos", String.valueOf(i));
                    EventTracker.track(event);
                }
            }
        }

    }

    /**
     * Takes out the previous additions, places the hot module at index 14, then places each new
     * item at its "location". Locations are indexes after the hot module has gone in. A location
     * outside the current data is skipped, and that item is not recorded.
     */
    private void showAdditions(JsonArray jsonArray, boolean displayTips) {
        if (addedTimelines.size() > 0) {
            for (PublicTimeline timeline : addedTimelines) {
                adapter.removeTimeline(timeline);
            }
            addedTimelines.clear();
        }
        if (isRecommendTab())
            insertHotModule();

        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                int position = jsonObject.get("location").getAsInt();
                PublicTimeline timeline = GsonProvider.get().fromJson(jsonObject.get("item").getAsJsonObject(), PublicTimeline.class);
                String target = JsonUtils.getString(jsonObject, "target");
                timeline.setTarget(target);
                adapter.removeTimeline(timeline);
                if (position >= 0 && position < adapter.getData().size()) {
                    adapter.addData(position, timeline);
                    addedTimelines.add(timeline);
                }
            }
        }
    }


    /**
     * Moves the marker row: it is removed, then placed at the row whose id equals the stored
     * last-read id, unless that row is first. When the end is reached with no new rows, the same
     * object becomes the 9998 footer holding text at the list end, which also removes the mid-list
     * marker.
     */
    private void showFooterText(int dataSize, boolean endIfEmpty, String text) {
        long lastReadId = AppPreferences.getLong(cacheKey("last_read_status_id"), -1);
        if (adapter.getData().contains(loadingTimeline))
            adapter.removeTimeline(loadingTimeline);
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getItem(i).getTimelineId() == lastReadId && i != 0) {
                loadingTimeline.setCategory(9997);
                adapter.addData(i, loadingTimeline);
                break;
            }
        }

        if (endIfEmpty && dataSize == 0) {
            if (adapter.getData().contains(loadingTimeline))
                adapter.removeTimeline(loadingTimeline);
            loadingTimeline.setCategory(9998);
            loadingTimeline.setData(text);
            adapter.addData(loadingTimeline);
            // Empty text ends load-more normally. Footer text, as used for a network error, only
            // turns load-more off.
            if (TextUtils.isEmpty(text))
                adapter.loadMoreEnd();
            else
                adapter.setEnableLoadMore(false);
        }
    }

    /**
     * Uses empty text, so reaching the end calls loadMoreEnd.
     */
    private void showFooter(int dataSize, boolean endIfEmpty) {
        showFooterText(dataSize, endIfEmpty, "");
    }

    /**
     * Needs hot data and at least 15 rows. The existing hot row is removed first, and the loop
     * breaks at once because the list was just changed during iteration.
     */
    private void insertHotModule() {
        if (hotData == null || adapter == null || adapter.getData().size() < 15)
            return;
        for (PublicTimeline timeline : adapter.getData()) {
            if (timeline.getCategory() == 9999 || timeline.getCategory() == 9996) {
                adapter.removeTimeline(timeline);
                break;
            }
        }
        PublicTimeline timeline = new PublicTimeline();
        // Type 0 with items becomes a 9999 row, and type 1 with exactly 8 tags becomes a 9996 row.
        // Anything else adds nothing, with the old row already gone. The new row goes in at index
        // 14, the fifteenth row.
        if (hotData.getType() == 0 && hotData.getItems().size() > 0) {
            timeline.setCategory(9999);
            timeline.setData(GsonProvider.get().toJson(hotData.getItems()));
        } else if (hotData.getType() == 1 && hotData.getTags().size() == 8) {
            timeline.setCategory(9996);
            timeline.setData(GsonProvider.get().toJson(hotData.getTags()));
        } else {
            return;
        }
        adapter.addData(14, timeline);
    }

    /**
     * Any row that is not category 6 hides the header. Otherwise the header shows the month name,
     * a two-digit day (7 becomes "07") and the full date as year.month.day, all from the item's
     * creation time.
     */
    private void updateMarketLive(@NonNull PublicTimeline timeline) {
        if (timeline.getCategory() != 6) {
            marketLiveContainer.setVisibility(View.GONE);
            return;
        }

        marketLiveContainer.setVisibility(View.VISIBLE);
        LiveNews liveNews = GsonProvider.get().fromJson(timeline.getData(), LiveNews.class);

        TextView monthTv = marketLiveContainer.findViewById(R.id.market_live_month);
        TextView dayTv = marketLiveContainer.findViewById(R.id.market_live_day);
        TextView timeTv = marketLiveContainer.findViewById(R.id.market_live_time);
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(liveNews.getCreatedAt());
        String month = DateUtils.getMonthName(calendar.get(Calendar.MONTH));
        int monthDay = calendar.get(Calendar.DAY_OF_MONTH);
        String monthDayStr;
        if (monthDay >= 10) {
            monthDayStr = String.valueOf(monthDay);
        } else {
            monthDayStr = "0" + monthDay;
        }
        String formattedTime =  new SimpleDateFormat("yyyy.MM.dd").format(liveNews.getCreatedAt());
        monthTv.setText(month);
        dayTv.setText(monthDayStr);
        timeTv.setText(formattedTime);
    }

    /**
     * The tag is kept for the next fetch, and refreshToTop starts that fetch.
     */
    @Override
    public void onHotTagSelected(HotTag tag) {
        hotTag = tag;
        refreshToTop();
        TrackEvent event = createTrackEvent(1100, 59);
        event.put("name", tag.getName());
        EventTracker.track(event);
    }

    @OnClick(R.id.market_live_refresh)
    void onClickRefreshMarket() {
        // Turns the icon from 120 to 360 degrees over 400 ms while the refresh starts.
        ObjectAnimator animator = ObjectAnimator.ofFloat(animateView, "rotation", new float[]{120, 360}).setDuration(400);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
        refreshToTop();
        EventTracker.track(createTrackEvent(1100, 45));
    }

    /**
     * The first row's id is the sinceId for a refresh. 0 is returned when there are no rows.
     */
    private long getFirstTimelineId() {
        if (adapter != null && adapter.getData().size() > 0) {
            return adapter.getItem(0).getTimelineId();
        }
        return 0;
    }

    /**
     * A trailing 9998 or 9997 marker is skipped. For example, [a, b, footer] gives b's id, and a
     * list holding only a marker gives 0.
     */
    private long getLastTimelineId() {
        if (adapter == null || adapter.getData().size() == 0)
            return 0;

        int size = adapter.getData().size();
        PublicTimeline lastTimeline = adapter.getItem(size - 1);

        if (lastTimeline.getCategory() == 9998 || lastTimeline.getCategory() == 9997) {
            if (adapter.getData().size() >= 2)
                return adapter.getItem(size - 2).getTimelineId();
            return 0;
        } else {
            return lastTimeline.getTimelineId();
        }
    }

    /**
     * Appends the tab category, so "cached_timeline_recommend" on tab 6 becomes
     * "cached_timeline_recommend6". Locale.CHINA fixes how the digits are written.
     */
    private String cacheKey(String key) {
        return String.format(Locale.CHINA, "%s%d", key, category.getCategory());
    }

    private boolean isRecommendTab() {
        return category != null && category.getCategory() == 200;
    }

    private int getCardWidth() {
        return Math.round(DisplayUtils.getScreenWidth(getContext()) - DisplayUtils.dpToPx(16 * 2));
    }

    /**
     * Finds the first row that mentions the status and stops there. In a category 99 card it
     * updates only the matching element's reply_count. In a today-topic row it compares replies,
     * retweets, likes, liked and the author's following flag, and redraws only when one differs.
     * Any parsing failure is logged.
     */
    public void refreshStatusItem(Status newStatus, int action) {
        try {
            if (newStatus == null || adapter == null)
                return;

            boolean refreshed = false;
            boolean changed = false;
            for (int i = 0; i < adapter.getData().size(); i++) {
                PublicTimeline timeline = adapter.getItem(i);
                if (timeline.getCategory() == 99) {
                    JsonObject jsonObject = GsonProvider.get().fromJson(timeline.getData(), JsonObject.class);
                    JsonArray elementArray = (JsonArray) jsonObject.get("elements");
                    for (int j = 0; j < elementArray.size(); j++) {
                        JsonObject elementObject = (JsonObject) elementArray.get(j);
                        if (elementObject.get("id").getAsLong() == newStatus.getStatusId()) {
                            elementObject.addProperty("reply_count", newStatus.getCommentsCount());
                            timeline.setData(GsonProvider.get().toJson(jsonObject));

                            refreshed = true;
                            break;
                        }
                    }
                    if (refreshed) {
                        adapter.refreshNotifyItemChanged(i);
                        return;
                    }
                }

                if (adapter.isTodayTopic(CategoryTypeMapper.toCategoryType(timeline.getCategory())) && JsonUtils.isJsonObject(timeline
                        .getData())) {
                    JsonObject jsonObject = GsonProvider.get().fromJson(timeline.getData(), JsonObject.class);
                    if (jsonObject.get("id").getAsLong() == newStatus.getStatusId()) {
                        if (!jsonObject.has("reply_count") || jsonObject.get("reply_count").getAsInt() != newStatus.getCommentsCount()) {
                            jsonObject.addProperty("reply_count", newStatus.getCommentsCount());
                            changed = true;
                        }
                        if (!jsonObject.has("retweet_count") || jsonObject.get("retweet_count").getAsInt() != newStatus.getRetweetsCount()) {
                            jsonObject.addProperty("retweet_count", newStatus.getRetweetsCount());
                            changed = true;
                        }
                        if (!jsonObject.has("like_count") || jsonObject.get("like_count").getAsInt() != newStatus.getLikeCount()) {
                            jsonObject.addProperty("like_count", newStatus.getLikeCount());
                            changed = true;
                        }
                        if (!jsonObject.has("liked") || jsonObject.get("liked").getAsBoolean() != newStatus.getLiked()) {
                            jsonObject.addProperty("liked", newStatus.getLiked());
                            changed = true;
                        }
                        JsonObject userObject = jsonObject.getAsJsonObject("user");
                        // A changed follow state also sets show_followed_button to true, so the
                        // row shows the follow button again.
                        if (!userObject.has("following") || userObject.get("following").getAsBoolean() != newStatus.getUser().getFollowing()) {
                            userObject.addProperty("following", newStatus.getUser().getFollowing());
                            userObject.addProperty("show_followed_button", true);
                            changed = true;
                        }

                        timeline.setData(GsonProvider.get().toJson(jsonObject));
                        if (changed)
                            adapter.refreshNotifyItemChanged(i);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Redraws the first row with the given id without changing its data.
     */
    public void refreshTimelineItem(long timelineId) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getItem(i).getTimelineId() == timelineId) {
                adapter.refreshNotifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * An empty elements array removes the row. A row whose data has no "elements" is left
     * unchanged. Otherwise the array is replaced and the row redrawn.
     */
    @Override
    public void updateTimelineElements(long timelineId, String news) {
        for (int i = 0; i < adapter.getData().size(); i++) {
            PublicTimeline timeline = adapter.getItem(i);
            if (timeline.getTimelineId() == timelineId) {
                JsonObject jsonObject = GsonProvider.get().fromJson(timeline.getData(), JsonObject.class);
                JsonArray elements = GsonProvider.get().fromJson(news, JsonArray.class);
                if (elements.size() == 0) {
                    adapter.removeTimeline(timeline);
                    break;
                }
                if (!jsonObject.has("elements"))
                    break;

                jsonObject.remove("elements");
                jsonObject.add("elements", elements);
                timeline.setData(GsonProvider.get().toJson(jsonObject));
                adapter.refreshNotifyItemChanged(i);
                break;
            }
        }
    }


    /**
     * lastStatusId is set before branching, so a later status card attaches below this row.
     * Promotions route to their target. Other statuses open quote detail or status detail, are
     * marked read, are tracked with their position and are redrawn.
     */
    private void onTimelineClick(PublicTimeline timeline, int position) {
        PublicTimelineStatus status = GsonProvider.get().fromJson(timeline.getData(), PublicTimelineStatus.class);
        if (status == null) {
            return;
        }
        lastStatusId = status.getStatusId();

        boolean isPromotion = status.isPromotion();
        if (isPromotion) {
            UrlRouter.route(status.getTarget(), getContext());
            TrackEvent event = createTrackEvent(1100, 42);
            event.put("dan_id", String.valueOf(timeline.getDanId()));
            event.put("url", String.valueOf(status.getTarget()));
            EventTracker.track(event);
        } else {
            if (status.getQuoteCards() != null && status.getQuoteCards().size() > 0) {
                openQuoteDetail(status, timeline);
            } else {
                Intent intent = new Intent(getContext(), StatusDetailActivity.class);
                intent.putExtra("status_id", status.getStatusId());
                // The source and recommend flag depend on whether this is tab 200.
                String source = category.getCategory() == 200 ? "ptl_recommend" : "ptl";
                intent.putExtra("extra_source", source);
                intent.putExtra("extra_recommend", category.getCategory() == 200);
                intent.putExtra("extra_show_cover", !TextUtils.isEmpty(status.getCoverPic()));

                startActivityForResult(intent, 1);
            }

            adapter.markReaded(status.getStatusId(), false);
            TrackEvent event = createTrackEvent(1100, 43);
            event.put("status_id", String.valueOf(status.getStatusId()));
            event.put("category_id", String.valueOf(timeline.getCategory()));
            event.put("recommend_strategy_id", String.valueOf(status.getStrategyId()));
            event.put("position", String.valueOf(position));
            String linkStockDesc = status.getLinkStockDesc();
            if (!TextUtils.isEmpty(linkStockDesc)) {
                event.put("link_stock_desc", status.getLinkStockDesc());
            }
            EventTracker.track(event);
            try {
                adapter.refreshNotifyItemChanged(position);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * With native news on and a URL not ending in .pdf or .PDF, the first card's URL opens in
     * status detail under request 1. Otherwise it opens in a web view under request 2.
     */
    private void openQuoteDetail(PublicTimelineStatus status, PublicTimeline timeline) {
        boolean useNativeNews = AppPreferences.getNativeNews(true);
        List<QuoteCards> cards = status.getQuoteCards();
        String newsUrl = cards.get(0).getTargetUrl();
        if (useNativeNews && !newsUrl.matches("^.*?\\.(pdf|PDF)$")) {
            Intent intent = new Intent(getContext(), StatusDetailActivity.class);
            // An author id of 0 or below makes the whole parsed Status go along with the id.
            if (status.getUser() != null && status.getUser().getUserId() <= 0) {
                Status fromStatus = GsonProvider.get().fromJson(timeline.getData(), Status.class);
                intent.putExtra("status", fromStatus);
            }
            intent.putExtra("status_id", status.getStatusId());
            intent.putExtra("extra_source", "ptl");
            intent.putExtra("extra_recommend", category.getCategory() == 200);
            intent.putExtra("extra_news_url", newsUrl);
            startActivityForResult(intent, 1);
        } else {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("extra_status_id", status.getStatusId());
            intent.putExtra("extra_url_path", StatusUtils.appendStatusId(newsUrl, status.getStatusId()));
            intent.putExtra("extra_title", category.getCategory() == 200);
            intent.putExtra("extra_source", "ptl");
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Request 1 accepts result code 5 and request 2 accepts RESULT_OK, and both update the row
     * from "back_status". Request 3 updates follow state from "extra_user".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1: {
                if (resultCode == 5 && data != null) {
                    Status newStatus = (Status) data.getParcelableExtra("back_status");
                    if (newStatus != null) {
                        refreshStatusItem(newStatus, 0);
                    }
                }
                break;
            }
            case 2: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Status newStatus = (Status) data.getParcelableExtra("back_status");
                    if (newStatus != null) {
                        refreshStatusItem(newStatus, 0);
                    }
                }
                break;
            }
            case 3: {
                Activity activity = (Activity) getContext();
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        User newUser = data.getParcelableExtra("extra_user");
                        if (newUser != null) {
                            updateFollowState(newUser);
                        }
                    }

                }

                break;
            }
        }
    }

    /**
     * Every today-topic row by that user whose following flag differs is rewritten with the new
     * flag and a visible follow button, and is redrawn.
     */
    private void updateFollowState(User newUser) {
        int dataChanged = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            PublicTimeline timeline = adapter.getItem(i);
            if (adapter.isTodayTopic(CategoryTypeMapper.toCategoryType(timeline.getCategory()))) {
                JsonObject jsonObject = GsonProvider.get().fromJson(timeline.getData(), JsonObject.class);
                if (!JsonUtils.isNullOrMissing(jsonObject, "user")) {
                    JsonObject userObject = jsonObject.getAsJsonObject("user");
                    if (userObject.get("id").getAsLong() == newUser.getUserId()) {
                        if (!userObject.has("following") || userObject.get("following").getAsBoolean() != newUser
                                .getFollowing()) {
                            userObject.addProperty("following", newUser.getFollowing());
                            userObject.addProperty("show_followed_button", true);
                            timeline.setData(GsonProvider.get().toJson(jsonObject));
                            dataChanged = i;
                            adapter.refreshNotifyItemChanged(i);
                        }
                    }
                }
            }
        }
        if (dataChanged != -1)
            adapter.refreshNotifyItemChanged(dataChanged);
    }

    /**
     * The visible adapter positions are shifted by the header count: with 1 header, positions 3 to
     * 7 become data 2 to 6. Each plain status gets a first-seen time. A status that is no longer
     * visible is reported if it was seen for more than 2 s: seen at 1000 and gone at 4500 reports
     * 3500, while gone at 2500 is dropped silently.
     */
    private void reportExposure() {
        if (listView == null || adapter == null || adapter.getData().size() == 0) {
            return;
        }
        Map<Long, Long> curArray = new ArrayMap<>();
        long now = System.currentTimeMillis();

        int last = -1;
        int first = -1;

        try {
            last = Math.min(layoutManager.findLastVisibleItemPosition() - adapter.getHeaderLayoutCount(), adapter.getData().size() - 1);
            first = Math.max(layoutManager.findFirstVisibleItemPosition() - adapter.getHeaderLayoutCount(), 0);
            if (adapter.getData().size() == 0 || last >= adapter.getData().size())
                return;
            for (int i = first; i <= last; i++) {
                PublicTimeline timeline = adapter.getItem(i);
                if (timeline.getCategory() == 0) {
                    PublicTimelineStatus status = GsonProvider.get().fromJson(timeline.getData(), PublicTimelineStatus
                            .class);
                    curArray.put(status.getStatusId(), now);
                    Long lastExposeTime = exposeTimes.get(status.getStatusId());
                    if (lastExposeTime == null) {
                        exposeTimes.put(status.getStatusId(), now);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }

        // Walks backwards because entries are removed during the loop.
        for (int i = exposeTimes.size() - 1; i >= 0; i--) {
            Long key = exposeTimes.keyAt(i);
            Long lastCurTime = curArray.get(key);
            if (lastCurTime == null) {
                Long value = exposeTimes.get(key);
                long duration = now - value;
                if (duration > 2 * 1000) {
                    TrackEvent event = createTrackEvent(1100, 60);
                    event.put("status_id", String.valueOf(key));
                    event.put("duration", String.valueOf(duration));
                    EventTracker.track(event);
                }
                exposeTimes.remove(key);
            }
        }
    }

    /**
     * Category 15 reads "retweeted_status" and every other category reads "status". The result can
     * be null when the field is absent.
     */
    private PublicTimelineStatus extractStatus(PublicTimeline timeline, JsonObject jsonObject) {
        PublicTimelineStatus status;
        if (timeline.getCategory() == 15) {
            status = GsonProvider.get().fromJson(jsonObject.get("retweeted_status"), PublicTimelineStatus.class);
        } else {
            status = GsonProvider.get().fromJson(jsonObject.get("status"), PublicTimelineStatus.class);
        }
        return status;
    }

    private void openImageBrowser(Bundle bundle) {
        ImageBrowser.ImageBrowseLauncher.with(getActivity())
                .builder()
                .currentUrl(bundle.getString("extra_current_url"))
                .urls(bundle.getString("extra_urls"))
                .imagePositions(bundle.getParcelableArrayList("extra_image_position"))
                .animation(R.anim.default_fade_in, 0)
                .start();
    }

    public void openPostStatus(Status status) {
        if (AccountManager.getInstance().requiresLogin()) {
            LoginRouter.showLogin(getActivity());
            return;
        }
        Intent intent = new Intent(getActivity(), PostStatusActivity.class);
        intent.putExtra("extra_write_type", 2);
        intent.putExtra("extra_status_id", status.getStatusId());
        intent.putExtra("extra_paid_to_user", status.getUser());
        if (status.getPaidMention() != null && status.getPaidMention().size() > 0) {
            intent.putExtra("extra_paid_mention", status.getPaidMention().get(0));
        }

        if (status.getRetweetedStatus() != null) {
            String screenName = status.getUser().getScreenName();
            String mentionText = "//<a href=\"/n/" + screenName + "\" target=\"" + "_blank\">@" + screenName + "</a>:";
            intent.putExtra("extra_auto_text", mentionText + status.getDescription());
        }
        getActivity().startActivity(intent);
    }

    /**
     * Opens status detail with the comment editor under request 1, so onActivityResult can update
     * the row.
     */
    public void openCommentEditor(Status status) {
        if (AccountManager.getInstance().requiresLogin()) {
            LoginRouter.showLogin(getActivity());
            return;
        }
        Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("extra_write_comment", true);
        startActivityForResult(intent, 1);
    }

    /**
     * Opens the comment list directly. It is not started for a result, so the row is not updated
     * from it.
     */
    public void openComments(Status status) {
        Intent intent = new Intent(getActivity(), StatusDetailActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("extra_source", "rptl");
        intent.putExtra("extra_position_to_comment", true);
        getActivity().startActivity(intent);
    }


    /**
     * Starts from the server's options. For a signed-in user and an author id above 0, the last
     * server option is replaced by a block entry naming the author (type 1). A spam report entry
     * (type 2, id 0) always comes last. For example, 3 server options give 4 entries.
     */
    private ArrayList<TimelineFeedback> buildFeedbackList(PublicTimelineStatus status) {
        ArrayList<TimelineFeedback> timelineFeedbacks = new ArrayList<>();
        if (status.getFeedback() != null && status.getFeedback().size() != 0) {
            timelineFeedbacks.addAll(status.getFeedback());
        }
        if (!AccountManager.getInstance().isAnonymous() && status.getUser().getUserId() > 0) {
            if (timelineFeedbacks.size() > 0)
                timelineFeedbacks.remove(timelineFeedbacks.size() - 1);
            timelineFeedbacks.add(new TimelineFeedback(status.getUser().getUserId(), String.format("拉黑：%s", status.getUser().getScreenName()), 1));
        }
        timelineFeedbacks.add(new TimelineFeedback(0L, "反馈垃圾内容", 2));
        return timelineFeedbacks;
    }

    /**
     * Redraws only the first category 9 row.
     */
    private void refreshStockColor() {
        if (adapter == null)
            return;
        if (adapter.getData().size() == 0)
            return;
        for (int i = 0; i < adapter.getData().size(); i++) {
            PublicTimeline item = adapter.getItem(i);
            if (item.getCategory() == 9) {
                adapter.refreshNotifyItemChanged(i);
                break;
            }
        }
    }
}

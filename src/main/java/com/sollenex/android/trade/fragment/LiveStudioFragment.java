/*
 * Shows a scrolling feed of live trading statuses, with one pop-up card for special statuses. When
 * the view is created, the list is first filled from a JSON cache in preferences. After that, the
 * presenter from newPresenter pushes statuses in three ways: one at a time to the bottom through
 * showLiveStatus, older batches to the top through appendLiveList (after a pull-to-refresh), and
 * special statuses through updateLiveStatus. Resuming or being shown calls loadLiveList, and
 * pausing or being hidden calls loadMoreLive. The feed tracks whether the user is at the bottom
 * and has a finger down, and uses that to decide on auto-scroll, the "new message" tip and the
 * scrollbar. onDestroy writes the last 30 items back to the cache.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.reflect.TypeToken;
import android.animation.ObjectAnimator;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.PresenterFragment;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.common.widget.SnowBallTextView;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.trade.adapter.SpLiveListAdapter;
import com.sollenex.android.trade.contract.SpLiveContract;
import com.sollenex.android.trade.model.SpLiveStatus;
import com.sollenex.android.trade.live.LiveStatusPoller;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import rx.Subscription;
import rx.functions.Action0;

/**
 * 实盘实况模块代码
 */
public class LiveStudioFragment extends PresenterFragment implements SpLiveContract.SpLiveView {

    /**
     * Pull-to-refresh wrapper; the adapter, touch listener and selection calls all go to its inner
     * refreshable ListView.
     */
    private SNBPullToRefreshListView statusList = null;
    private SpLiveListAdapter adapter;
    /**
     * True between ACTION_DOWN and ACTION_UP on the list; showLiveStatus skips its auto-scroll
     * while this is set.
     */
    private boolean userTouching = false;
    /**
     * Shown or hidden only by updateNewMessageTip; it uses INVISIBLE rather than GONE, so it keeps
     * its layout space.
     */
    private View newMessageTip = null;

    /**
     * Card filled by bindSpecialStatus and animated in and out by updateLiveStatus.
     */
    private View specialStatusView = null;

    /**
     * The presenter built here is a LiveStatusPoller, and every cast of presenter to
     * SpLivePresenter in this class relies on that.
     */
    @Override
    public Presenter createPresenter() {
        return newPresenter();
    }

    public static LiveStudioFragment newInstance() {
        LiveStudioFragment fragment = new LiveStudioFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trade_sp_live_studio, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusList = (SNBPullToRefreshListView) view.findViewById(R.id.pull_list);
        // Stops the list from scrolling while a refresh is running, so positions stay steady until
        // appendLiveList inserts rows and reselects.
        statusList.setDisableScrollingWhileRefreshing(true);
        statusList.setPullToRefreshEnabled(true);
        statusList.setOnRefreshListener(refreshListener);
        statusList.setOnScrollListener(scrollListener);
        adapter = new SpLiveListAdapter(getContext());

        final ListView listView = statusList.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnTouchListener(touchListener);
        listView.setVerticalScrollBarEnabled(false);

        //先尝试加载缓存的直播
        String cacheLiveList = AppPreferences.getSpLiveStatusCache("");
        // An empty or absent cache skips parsing. The cache holds at most the last 30 items,
        // written in onDestroy.
        if (!TextUtils.isEmpty(cacheLiveList)) {
            // The cached JSON is parsed back into an ArrayList with the same type token that
            // onDestroy uses to write it.
            @SuppressWarnings("unchecked")
            ArrayList<SpLiveStatus> list = GsonProvider.get()
                    .fromJson(cacheLiveList, new TypeToken<ArrayList<SpLiveStatus>>() {
                    }.getType());
            adapter.setData(list);
        }
        adapter.setItemClickListener(itemClickListener);

        newMessageTip = findView(R.id.tip_new_message);
        newMessageTip.setOnClickListener(newMessageClickListener);

        //直播
        specialStatusView = findView(R.id.special_status_view);
    }

    /**
     * Pull-to-refresh asks for items relative to the id of the top row. With an empty adapter
     * there is no id, so the refresh ends at once and nothing is requested.
     */
    private PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (adapter.getCount() == 0) {
                statusList.onRefreshComplete();
                return;
            }

            // Row 0 is the top of the list, where appendLiveList later inserts the fetched batch.
            long maxId = ((SpLiveStatus) adapter.getItem(0)).getId();
            ((SpLiveContract.SpLivePresenter)presenter).loadLiveStatus(maxId);
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rows without a tag are ignored; a tagged row carries a symbol string that opens
            // CubeActivity.
            if (v.getTag() == null)
                return;

            final String symbol = (String) v.getTag();
            Intent intent = new Intent(getContext(), CubeActivity.class);
            intent.putExtra("extra_cube_symbol", symbol);
            startActivity(intent);
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Uses the same bottom test as showLiveStatus (last visible position equals adapter
            // count). Passing false means scrolling can hide the tip but never shows it.
            boolean isBottom = view.getLastVisiblePosition() == adapter.getCount();
            updateNewMessageTip(isBottom, false);
        }
    };

    private View.OnClickListener newMessageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Jumps to the end of the list and then treats the user as being at the bottom, which
            // hides the tip and the scrollbar.
            statusList.getRefreshableView().setSelection(adapter.getCount());
            updateNewMessageTip(true, false);
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                userTouching = true;
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                userTouching = false;
            }
            // Returning false only observes the touch, so the list still gets the event and
            // scrolls normally.
            return false;
        }
    };

    public SpLiveContract.SpLivePresenter newPresenter() {
        return new LiveStatusPoller(this);
    }

    @Override
    public void showEmpty() {
        findView(R.id.progress).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideEmpty() {
        // Returns early once the fragment's view is gone, so a late call does not look up a view
        // that no longer exists.
        if (getView() == null)
            return;
        findView(R.id.progress).setVisibility(View.GONE);
    }

    @Override
    public void showLiveList(ArrayList<SpLiveStatus> statuses) {
        adapter.setData(statuses);
        adapter.notifyDataSetChanged();
        // The empty view is attached only when the replacement data is empty.
        if (adapter.getCount() == 0) {
            statusList.setEmptyView(findView(R.id.empty_view));
        }
    }

    @Override
    public synchronized void appendLiveList(ArrayList<SpLiveStatus> liveList) {
        final ArrayList<SpLiveStatus> list = adapter.getData();
        list.addAll(0, liveList);
        //添加到头部，为了使ListView定位在目前最后一条消息的位置，index应该从当前刷出来的状态总数量加1
        adapter.notifyDataSetChanged();

        final ListView listView = statusList.getRefreshableView();
        // Example: inserting 10 older statuses selects position 11, 25 dp from the top, so the row
        // the user was looking at stays near where it was.
        listView.setSelectionFromTop(liveList.size() + 1
                , (int) DisplayUtils.dip2px(getContext(), 25));

        // Ends the refresh that refreshListener started.
        statusList.onRefreshComplete();
    }

    @Override
    public void setLoading(boolean show) {
        // Enables pull-to-refresh when true and disables it when false.
        statusList.setPullToRefreshEnabled(show);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nothing is written when the list is empty or missing, so an earlier cache stays in
        // place.
        if (adapter != null && adapter.getData() != null && adapter.getData().size() > 0) {
            List<SpLiveStatus> list = adapter.getData();
            //只保存30条
            if (list.size() > 30) {
                // Only the newest 30 are kept. For example, 100 items save indices 70 to 99.
                list = list.subList(list.size() - 30, list.size());
            }
            //保存数据
            AppPreferences.setSpLiveStatusCache(GsonProvider.get().toJson(list, new TypeToken<ArrayList<SpLiveStatus>>() {
            }.getType()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SpLiveContract.SpLivePresenter)presenter).loadLiveList();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((SpLiveContract.SpLivePresenter)presenter).loadMoreLive();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // SpLiveTabFragment switches tabs with hide and show, which calls this method instead of
        // pause and resume, so the same presenter calls are repeated here.
        if (hidden) {
            ((SpLiveContract.SpLivePresenter)presenter).loadMoreLive();
        } else {
            ((SpLiveContract.SpLivePresenter)presenter).loadLiveList();
        }
    }

    @Override
    public synchronized void showLiveStatus(SpLiveStatus status) {
        final ListView listView = statusList.getRefreshableView();

        // Turns off the list's own transcript auto-scroll, so scrolling is decided only by the
        // code below.
        if (listView.getTranscriptMode() != ListView.TRANSCRIPT_MODE_DISABLED) {
            listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
        }

        // The last child on screen is compared with the list's bottom edge to tell whether the
        // final row is fully visible.
        final View bottomView = listView.getChildAt(listView.getChildCount() - 1);

        //最后一条是否显示全了
        final boolean isFullDisplayedBottom = bottomView.getBottom() == listView.getBottom();

        //用户是否正在看最底部
        boolean shouldScroll = listView.getLastVisiblePosition() == adapter.getCount()
                && isFullDisplayedBottom;

        final ArrayList<SpLiveStatus> list = adapter.getData();
        list.add(status);

        // Trimming happens after the add and before the notify, so the adapter redraws only once.
        trimStatusList();

        adapter.notifyDataSetChanged();

        if (shouldScroll && !userTouching) {
            // A fresh row view is built for the newest item and measured unconstrained; the list
            // then scrolls by that row's height over 700 ms.
            View view = adapter.getView(adapter.getCount() - 1, null, null);
            view.measure(0, 0);
            listView.smoothScrollBy(view.getMeasuredHeight(), 700);
        }
        // Passing true lets the tip appear when the user is not at the bottom.
        updateNewMessageTip(shouldScroll, true);
    }

    private void trimStatusList() {
        final ArrayList<SpLiveStatus> list = adapter.getData();
        // Above 1500 items, the first 750 (the top) are dropped into a new list; for example, 1501
        // items keep indices 750 to 1500, which is 751 items.
        if (list.size() > 1500) {
            final ArrayList<SpLiveStatus> newList = new ArrayList<>(list.subList(750, list.size()));
            adapter.setData(newList);
        }
    }

    @Override
    public void updateLiveStatus(SpLiveStatus status) {
        // Fills the card, then schedules the slide-in at once and the fade-out 2 seconds later on
        // mainWorker. Both subscriptions go to addSubscription.
        bindSpecialStatus(status);
        final Subscription show = ThreadUtils.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                specialStatusView.setVisibility(View.VISIBLE);
                YoYo.with(new SlideInFadeAnimation())
                        .duration(600)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .playOn(specialStatusView);
            }
        }, 0, TimeUnit.SECONDS);

        final Subscription hide = ThreadUtils.mainWorker.schedule(new Action0() {
            @Override
            public void call() {
                // Looks the card up again by id; it has the same id as specialStatusView.
                final View view = findView(R.id.special_status_view);
                YoYo.with(new FadeOutRightAnimation())
                        .duration(200)
                        .interpolate(new AccelerateDecelerateInterpolator())
                        .playOn(view);
            }
        }, 2, TimeUnit.SECONDS);

        addSubscription(show);
        addSubscription(hide);
    }

    /**
     * 更新是否显示“有新消息”Tip
     *
     * @param shouldScroll          当前是否已经处于底部
     * @param informThereIsNewEvent 告诉用户，有没有新消息
     */
    private void updateNewMessageTip(boolean shouldScroll, boolean informThereIsNewEvent) {
        ListView listView = statusList.getRefreshableView();

        // At the bottom, the tip and the scrollbar are hidden. Away from the bottom, the scrollbar
        // appears, and the tip appears only if a new status has just arrived.
        if (shouldScroll) {
            if (newMessageTip.getVisibility() == View.VISIBLE) {
                newMessageTip.setVisibility(View.INVISIBLE); //隐藏
            }
            if (listView.isVerticalScrollBarEnabled()) {
                listView.setVerticalScrollBarEnabled(false);
            }
        } else {
            if (informThereIsNewEvent && newMessageTip.getVisibility() != View.VISIBLE) {
                newMessageTip.setVisibility(View.VISIBLE); //提示表示当前有新消息
            }
            if (!listView.isVerticalScrollBarEnabled()) {
                listView.setVerticalScrollBarEnabled(true); //显示ScrollBar
            }
        }
    }

    private void bindSpecialStatus(SpLiveStatus status) {
        final NetImageView avatar = (NetImageView) specialStatusView.findViewById(R.id.avatar);
        final TextView userName = (TextView) specialStatusView.findViewById(R.id.user_name);
        final TextView occurTime = (TextView) specialStatusView.findViewById(R.id.occur_time);
        final SnowBallTextView content = (SnowBallTextView) specialStatusView.findViewById(R.id.content);

        // Avatar, name and time are set only when present, so a status without them leaves the
        // previous card's values showing.
        if (status.getUser() != null) {
            avatar.loadImage(status.getUser().getProfileDefaultImageUrl());
            userName.setText(status.getUser().getScreenName());
        }

        content.setText(SNBHtmlUtil.fromHtml(status.getContent(), getContext(), false));

        if (status.getDate() != null) {
            occurTime.setText(DateUtils.format(status.getDate(), "yyyy-MM-dd HH:mm:ss"));
        }
    }


    public class SlideInFadeAnimation extends BaseViewAnimator {
        @Override
        public void prepare(View target) {
            // Slides in from one full width to the left, overshoots 50 px right, comes back to -20
            // and settles at 0. Alpha reaches 1 on the first step and stays there.
            getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "translationX", -target.getWidth(), 50, -20, 0),
                    ObjectAnimator.ofFloat(target, "alpha", 0, 1, 1, 1));
        }
    }

    public class FadeOutRightAnimation extends BaseViewAnimator {

        @Override
        public void prepare(View target) {
            // Fades out while moving right by half its width in whole pixels; for example, a 301
            // px view moves 150 px.
            getAnimatorAgent().playTogether(ObjectAnimator.ofFloat(target, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(target, "translationX", 0, target.getWidth() / 2));
        }
    }
}

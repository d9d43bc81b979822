/*
 * Lists the likes the user has received and opens the liked status when a row is tapped. Entering
 * the screen publishes 0 on RxEventBus.unreadLikeCountSubject. onStart builds the paged list once,
 * with mPresenter as the data callback of the PagedListLoader. The options menu leads to
 * LikeRemindSetting.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.RxEventBus;
import com.sollenex.android.common.PagedListLoader;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.contract.LikeContract;
import com.sollenex.android.community.adapter.LikeListAdapter;
import com.sollenex.android.community.model.LikeReceive;
import com.sollenex.android.community.presenter.LikePresenter;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.rensara.framework.log.debug.Logger;

/**
 * 赞过我的
 */

public class LikeActivity extends MVPBaseActivity implements LikeContract.View {

    private PagedListLoader pullListHelper;
    private LikeListAdapter likeAdapter;
    private LinearLayout emptyContainer;

    @Override
    public Presenter getPresenter() {
        // Builds a new LikePresenter on each call.
        return createPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.tips_like_me);
        setContentView(R.layout.activity_like);
        //进入动态列表，重置"赞过我的"消息
        RxEventBus.unreadLikeCountSubject.onNext(Integer.valueOf(0));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Setup is skipped when the activity is restarted, which keeps the existing loader and
        // adapter instead of rebuilding them and loading again.
        if (!isRestarted()) {
            initListView();
        }
    }

    /**
     * 列表相关数据加载
     */
    private void initListView() {
        Logger.INSTANCE.d("initViews mPresenter = " + mPresenter);
        SNBPullToRefreshListView listViewStub = (SNBPullToRefreshListView) findViewById(R.id.list_view);
        // mPresenter is cast to ListDataCallback, so the presenter must implement that interface
        // or this throws a ClassCastException.
        pullListHelper = new PagedListLoader<>(listViewStub, (PagedListLoader.ListDataCallback) mPresenter);
        likeAdapter = new LikeListAdapter(this);
        pullListHelper.setAdapter(likeAdapter);
        pullListHelper.setOnItemClickListener(this::onListItemClick);
        pullListHelper.setPageSize(20);
        pullListHelper.load();

        pullListHelper.setEmptyText(getString(R.string.empty_desc_like_recieve));
        pullListHelper.setEmptyImage(AppEngine.getInstance().isNightMode() ?
                                             R.drawable.empty_default_night : R.drawable.empty_default);

    }

    private void onListItemClick(AdapterView parent, View view, int position, long id) {
        // List positions include header rows, so the header count is subtracted; with one header,
        // position 1 is data index 0.
        LikeReceive likeReceive = likeAdapter.getData().get(position - pullListHelper.getListView().getHeaderViewsCount());
        if(likeReceive == null) {
            return;
        }

        // Rows without a status do nothing. A comment id is added only when the like has a
        // comment, and tracking reports the STATUS type as status and every other type as comment.
        if(likeReceive.getStatus() != null){
            Intent intent = new Intent(LikeActivity.this, StatusDetailActivity.class);
            intent.putExtra("status_id", likeReceive.getStatus().getId());
            intent.putExtra("extra_source", "fatl");
            if(likeReceive.getComment() !=null){
                intent.putExtra("extra_comment_id", likeReceive.getComment().getId());
            }
            startActivity(intent);

            TrackEvent trackEvent = new TrackEvent(1803, 0);
            trackEvent.addParam("type",
                    ("STATUS".equals(likeReceive.getType()) ? "status" : "comment"));
            EventTracker.track(trackEvent);
        }

    }

    public LikePresenter createPresenter() {
        return new LikePresenter(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The settings icon comes from a theme attribute, so each theme can supply its own
        // drawable. Resource id 0 is used when the attribute is missing, and the TypedArray is
        // recycled once read.
        TypedArray typedArray = getTheme().obtainStyledAttributes(new int[] {R.attr.attr_icon_tool_setting});
        int iconRes = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        MenuItemCompat.setShowAsAction(
                menu.add(Menu.NONE, R.id.action_setting, Menu.NONE, R.string.setting)
                        .setIcon(iconRes),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item opens LikeRemindSetting and is still passed to the superclass
        // afterwards.
        if (item.getItemId() == R.id.action_setting) {
            Logger.INSTANCE.d("onOptionItemSelected item = " + item);

            startActivity(new Intent(LikeActivity.this, LikeRemindSetting.class));

            TrackEvent trackEvent = new TrackEvent(1803, 1);
            EventTracker.track(trackEvent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showEmptyView() {
        pullListHelper.getListView().setEmptyView(emptyContainer);
    }

    @Override
    protected void initAppRouter() {
        // 夜间模式
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }

}

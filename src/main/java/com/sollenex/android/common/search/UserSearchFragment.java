/*
 * Fragment showing paged user search results. doSearch resets to page 1 and asks the presenter for
 * 20 users; a load-more pull asks for the current pageIndex. The presenter answers through
 * onUsersLoaded, which drops answers for stale keywords, replaces or appends rows, switches
 * between the list and the empty view, and advances the page. A local broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, keeps the follow flag of listed users up
 * to date. Tapping a row opens that user's profile and reports the click to the listener.
 */
package com.sollenex.android.common.search;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.common.search.presenter.UserSearchPresenter;
import com.sollenex.android.common.search.contract.UserContract;
import com.sollenex.android.common.search.adapter.UserSearchAdapter;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.User;

import java.util.List;

public class UserSearchFragment extends BaseSearchFragment<UserContract.UserView> implements UserContract.UserListCallback {
    public static final String TAG = UserSearchFragment.class.getName();
    private View rootView;
    @BindView(R.id.list)
    RecyclerView listView;
    @BindView(R.id.layout_refresh)
    SmartRefreshLayout refreshLayout;
    private UserSearchAdapter adapter;
    /**
     * One-based page to request next; it goes up only when a page returns users.
     */
    private int pageIndex = 1;


    /**
     * Finds the first row whose user id matches the broadcast user, copies the follow flag into it
     * and redraws only that row.
     */
    private BroadcastReceiver followStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            User user = intent.getParcelableExtra("extra_user");
            if (user == null || adapter == null) {
                return;
            }
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (adapter.getData().get(i).getUserId() == user.getUserId()) {
                    adapter.getData().get(i).setFollowing(user.isFollowing());
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    };

    @Override
    public UserContract.UserView createPresenter() {
        return buildPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the first inflated view when the view is recreated, so binding and initViews run
        // only once per fragment instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_search_new, container, false);
        ButterKnife.bind(this, rootView);
        initViews(rootView);
        return rootView;
    }

    /**
     * A 1px line in the theme's line colour, inset 20dp at both ends.
     */
    private DividerItemDecoration createItemDivider() {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicHeight(1);
        shapeDrawable.getPaint().setColor(DisplayUtils.resolveAttrColor(R.attr.attr_color_line, getContext()));
        InsetDrawable drawable = new InsetDrawable(shapeDrawable, (int) DisplayUtils.dpToPx(20), 0, (int) DisplayUtils.dpToPx(20), 0);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(drawable);
        return itemDecoration;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setEnableRefresh(false);
        listView.addItemDecoration(createItemDivider());
        adapter = new UserSearchAdapter(getActivity());
        adapter.setSource(TAG);
        // keyword here comes from the arguments read in onCreate, which runs before onCreateView.
        adapter.setHighlightKeyword(true, keyword);
        listView.setAdapter(adapter);
        // Paging is only upward: pull-to-refresh is disabled above, so this load-more request is
        // the only gesture that loads data.
        refreshLayout.setOnLoadMoreListener((OnLoadMoreListener) refreshLayout -> loadMore(refreshLayout));
        adapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
        bindTouchListener(listView);
    }

    private void loadMore(RefreshLayout refreshLayout) {
        presenter.loadUsers(keyword, pageIndex, 20, true);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Ignores clicks at positions past the current data.
        if (adapter.getData().size() <= position) {
            return;
        }
        User user = (User) adapter.getData().get(position);
        Intent intent = new Intent(getContext(), UserProfileActivity.class);
        intent.putExtra("extra_user", user);
        getContext().startActivity(intent);

        if (listener != null) {
            // Reports the click to the listener, passing the clicked user's id as a string.
            listener.onSearchTabEvent(3, 3, String.valueOf(user.getUserId()));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("extra_keyword");
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_follow_status_update");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(followStatusReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(followStatusReceiver);
    }

    public UserContract.UserView buildPresenter() {
        return new UserSearchPresenter(this, keyword);
    }


    @Override
    public void doSearch(String keyword) {
        // Uses listView, refreshLayout and adapter, so initViews must have run first; setKeyword
        // reaches this too.
        listView.scrollToPosition(0);
        this.keyword = keyword;
        pageIndex = 1;
        // Turns load-more back on, because an earlier search whose pages ran out turned it off.
        refreshLayout.setEnableLoadMore(true);
        adapter.setHighlightKeyword(true, keyword);
        presenter.loadUsers(keyword, pageIndex, 20, false);
    }

    /**
     * @param data        可能为null
     * @param isLoadMore  表示是否为加载更多
     */
    @Override
    public void onUsersLoaded(String keyword, List<User> data, boolean isLoadMore) {
        //仅为对应keyword输出结果
        if (this.keyword == null || !this.keyword.equals(keyword)) {
            // A reply for an older keyword that arrives after a newer search is dropped, and while
            // no keyword is set every reply is dropped.
            return;
        }
        // A first-page reply replaces the list: old rows are cleared and the listener is signalled
        // with true.
        if (!isLoadMore) {
            adapter.getData().clear();
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onLoadStateChanged(true);
            }
        }
        // Only a first page with no users shows the empty view. An empty load-more page keeps the
        // existing rows.
        if ((data == null || data.size() == 0) && !isLoadMore) {
            emptyLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            refreshLayout.finishLoadMore(0);
            return;
        }
        if (data != null) {
            adapter.addData(data);
        }
        // Brings the list back when an earlier empty result had hidden it.
        if (refreshLayout.getVisibility() == View.GONE) {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
        // A page with users advances pageIndex: the first search asks for page 1, gets 20 users,
        // and the next load-more asks for page 2. A null or empty page ends paging until the next
        // doSearch turns load-more on again.
        if (data != null && data.size() != 0) {
            refreshLayout.finishLoadMore(0);
            pageIndex++;
        } else {
            refreshLayout.finishLoadMore(false);
            refreshLayout.setEnableLoadMore(false);
        }
    }
}

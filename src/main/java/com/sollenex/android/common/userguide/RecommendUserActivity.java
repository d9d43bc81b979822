/*
 * Shows users recommended for a set of imported stocks, grouped by stock, and lets the user choose
 * whom to follow. The stock ids arrive as a comma-separated intent extra, are passed to the
 * presenter, and their count fills the import notice. When the presenter delivers groups, every
 * listed user is added to selectedUserIds. Taps in the adapter then add or remove ids, and the
 * done button hands the list to the presenter. Each of the three close buttons asks the presenter
 * to close, and closePage finishes the page with a fade.
 */
package com.sollenex.android.common.userguide;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.common.userguide.contract.RecommendUserContract;
import com.sollenex.android.common.userguide.presenter.RecommendUserPresenter;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.community.model.User;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;

import java.util.ArrayList;
import java.util.List;

public class RecommendUserActivity extends MVPBaseActivity implements View.OnClickListener,
        RecommendUserContract.IView {
    @Override
    protected void initActionBar() {

    }

    @Override
    protected boolean supportsSwipeBack() {
        return false;
    }

    @Override
    public Presenter providePresenter() {
        return createPresenter();
    }

    /**
     * The presenter receives whatever stockIds holds when this runs, so the ids reach it only if
     * onCreate has read the extra by then.
     */
    public RecommendUserContract.IPresenter createPresenter() {
        return new RecommendUserPresenter(this, stockIds);
    }

    private String stockIds;
    private ExpandableListView listView;
    private ImageButton closeButton;
    private TextView doneButton;
    private RecommendUserAdapter adapter;
    private RelativeLayout floatingBar;

    private View headerView;
    private LinearLayout emptyLayout;
    private ImageButton noUserCloseButton;
    private TextView noUserNotice;

    private ImageButton headerCloseButton;

    private TextView headerImportNotice;
    private TextView headerNotice;
    private TextView headerNotice2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        if (getIntent() != null) {
            stockIds = getIntent().getStringExtra("stock_ids");
        }

        // A missing or empty extra calls closePage, but onCreate still sets the layout and shows a
        // count of zero.
        if (TextUtils.isEmpty(stockIds)) {
            closePage();
        }

        setContentView(R.layout.activity_recommend_user);
        initViews();

        // Example: "12,34,56" splits into 3 entries, so the notices show 3; a null stockIds gives
        // 0.
        String[] importStockList = stockIds != null ? stockIds.split(",") : new String[0];
        showImportedCount(importStockList.length);
    }

    /**
     * Ids to follow. The list starts empty, is filled with every loaded user in
     * onRecommendUsersLoaded, and is then edited by row taps.
     */
    private List<Long> selectedUserIds = new ArrayList<>();

    private void initViews() {
        emptyLayout = (LinearLayout) findViewById(R.id.ll_no_user_layout);
        noUserCloseButton = (ImageButton) findViewById(R.id.ib_no_user_close);
        noUserNotice = (TextView) findViewById(R.id.tv_no_user_import_stock_notice);
        noUserCloseButton.setOnClickListener(this);

        headerView = LayoutInflater.from(this).inflate(R.layout.header_recommend_user, null,
                false);
        headerCloseButton = (ImageButton) headerView.findViewById(R.id.ib_header_close);
        headerCloseButton.setOnClickListener(this);

        headerImportNotice = (TextView) headerView.findViewById(R.id.tv_import_stock_notice);
        headerNotice = (TextView) headerView.findViewById(R.id.tv_notice);
        headerNotice2 = (TextView) headerView.findViewById(R.id.tv_notice_2);

        doneButton = (TextView) findViewById(R.id.tv_done);
        floatingBar = (RelativeLayout) findViewById(R.id.rl_floating_bar);
        closeButton = (ImageButton) findViewById(R.id.ib_close);
        listView = (ExpandableListView) findViewById(R.id.el_recommend_user);
        // The header becomes row 0 and scrolls with the list.
        listView.addHeaderView(headerView);
        listView.setHeaderDividersEnabled(false);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Logger.d("initView onScrollStateChanged scrollState = " + scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int
                    visibleItemCount, int totalItemCount) {
                Logger.d("initView onScroll firstVisibleItem = " + firstVisibleItem + " " +
                        "visibleItemCount = " + visibleItemCount);
                // The floating bar stays hidden while the header row is the first visible item and
                // appears once it scrolls off.
                if (firstVisibleItem == 0) {
                    floatingBar.setVisibility(View.GONE);
                } else {
                    floatingBar.setVisibility(View.VISIBLE);
                }
            }
        });
        doneButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        adapter = new RecommendUserAdapter(this, null);
        adapter.setSelectListener(new RecommendUserAdapter.OnUserSelectListener() {
            @Override
            public void onUserSelected(User user, boolean selected, int position) {
                Logger.d("initView selectUser userId = " + user.getUserId() + " select = " +
                        selected + " position = " + position);
                if (selected) {
                    selectedUserIds.add(Long.valueOf(user.getUserId()));
                } else {
                    // Passing a boxed Long makes remove(Object) match by value rather than by
                    // index, and it removes only the first equal entry.
                    selectedUserIds.remove(Long.valueOf(user.getUserId()));
                }
                Logger.d("initView selectUser mUserIds = " + selectedUserIds.toString());
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        // The three close buttons share one action; done sends a tracking event and then the
        // current selection.
        switch (v.getId()) {
            case R.id.ib_close:
            case R.id.ib_header_close:
            case R.id.ib_no_user_close:
                ((RecommendUserContract.IPresenter) presenter).close();
                break;

            case R.id.tv_done:
                EventTracker.track(new TrackEvent(2601, 7));
                ((RecommendUserContract.IPresenter) presenter).followUsers(selectedUserIds);
                break;
        }
    }

    @Override
    public void onRecommendUsersLoaded(List<RecommendUserByStock> recommendUsers) {
        // Null or empty input shows the empty layout in place of the list.
        if (recommendUsers == null) {
            showEmptyView();
        } else if (recommendUsers.size() < 1) {
            showEmptyView();
        } else {
            // Groups that are null, have a null user list or have no users are skipped, so every
            // remaining user starts out selected. Example: groups of 2 and 3 users add 5 ids.
            for (int i = 0; i < recommendUsers.size(); i++) {
                if (recommendUsers.get(i) == null) {
                    continue;
                } else if (recommendUsers.get(i).users == null) {
                    continue;
                } else if (recommendUsers.get(i).users.size() < 1) {
                    continue;
                }
                for (int j = 0; j < recommendUsers.get(i).users.size(); j++) {
                    selectedUserIds.add(Long.valueOf(recommendUsers.get(i).users.get(j).getUserId()));
                }
            }
            adapter.setGroups(recommendUsers);
            // The group arrow is removed and every group is expanded, so all users are visible
            // without tapping the titles.
            listView.setGroupIndicator(null);
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public void showImportedCount(int count) {
        // The same formatted count goes to both the header notice and the empty-state notice, so
        // whichever view is visible shows it.
        headerImportNotice.setText(String.format("已成功导入%d只股票",count));
        noUserNotice.setText(String.format("已成功导入%d只股票",count));
    }

    @Override
    public void closePage() {
        // Finishes with the fade animation pair in place of the default transition.
        finish();
        overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
    }
}

/*
 * Shows users to follow, with industry categories in a side list, keyword search and
 * pull-to-refresh paging. onCreate binds the views, and initCustomTitle builds the empty view and
 * the user list inside the refresh layout and fetches the categories. Every refresh, load-more,
 * category click and search-text change goes through loadUsers. loadUsers picks an endpoint from
 * searchKeyword and industryId and passes a UserListCallback or a KeywordUserCallback. Those
 * callbacks drop followed users, store the pages in usersByIndustry or searchUsers, and call
 * showUsers. Follow taps arrive as message 2001 on messageHandler and end in followUser.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.http.AdApi;
import com.sollenex.android.base.util.HandlerCallback;
import com.sollenex.android.base.util.PortfolioGroupHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.common.widget.SmartEmptyView;
import com.sollenex.android.community.adapter.FindPeopleAdapter;
import com.sollenex.android.community.adapter.FindPeopleCategoryAdapter;
import com.sollenex.android.community.model.IndustryOfUser;
import com.sollenex.android.community.model.User;
import com.sollenex.android.user.repository.UserRepository;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;
import com.rensara.framework.log.debug.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FindPeopleActivity extends AppBaseActivity {

    /**
     * Page number of the latest request. loadUsers sets it to 1 for a refresh and increments it
     * for load-more, so the first load-more after a refresh asks for page 2.
     */
    private int page = 1;

    @BindView(R.id.industry_list)
    ListView industryListView;

    private SmartEmptyView emptyView;

    private FindPeopleCategoryAdapter categoryAdapter;

    private FindPeopleAdapter peopleAdapter;

    private ListView listView;

    @BindView(R.id.search_view)
    SNBSearchView searchView;

    /**
     * Trimmed search text. When it is non-empty, loadUsers searches instead of loading the
     * selected category, and showUsers picks its empty-view message from it.
     */
    private String searchKeyword;

    /**
     * Search results accumulated across pages, kept apart from usersByIndustry and replaced on
     * each fresh search.
     */
    private List<User> searchUsers;

    @BindView(R.id.smart_refresh_layout)
    SmartRefreshLayout smartRefreshLayout;

    //key: 行业id   value: 用户列表
    private Map<Integer, List<User>> usersByIndustry = new HashMap<>();

    //key: 行业id   value： 页数
    private SparseArray<Integer> pageByIndustry = new SparseArray<>();

    //行业id 默认推荐列表
    private int industryId = -1;

    /**
     * Category entries in list order, so a clicked position indexes this list directly. The
     * locally added entry with id -1 comes first and server categories are appended after it.
     */
    private List<IndustryOfUser> industries = new ArrayList<>();

    /**
     * Handed to each FindPeopleAdapter; followHandler handles its message 2001, which carries the
     * User to follow or unfollow.
     */
    private WeakHandler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmy_find_people_v2);
        ButterKnife.bind(this);

        // followHandler is set by a field initializer, so it is already non-null here even though
        // it is declared further down.
        messageHandler = new WeakHandler<>(followHandler);
        setTitle(R.string.find_friend);
        initCustomTitle();

        // autoRefresh fires the refresh listener registered in initCustomTitle, so the first page
        // is requested through loadUsers(false).
        smartRefreshLayout.autoRefresh();
        // Page view is tracked as event 1102 with sub-id 0; the follow (1), row click (2) and
        // category (3) taps use the same event id.
        EventTracker.track(new TrackEvent(1102, 0));
    }

    private void initCustomTitle() {
        resetActionBarBackground();

        // 设置刷新监听
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadUsers(false);
            }
        });
        smartRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                loadUsers(true);
            }
        });
        smartRefreshLayout.setEnableLoadMore(true);

        // The empty view and the list are both added to the container at full size, and showUsers
        // toggles their visibility so only one of them shows.
        FrameLayout contentView = (FrameLayout)smartRefreshLayout.findViewById(R.id.smart_refresh_container);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        emptyView = new SmartEmptyView(this);
        emptyView.setEmptyViewDesc(getString(R.string.empty_desc_find_friends));
        contentView.addView(emptyView, lp);

        listView = new ListView(this);
        listView.setDivider(null);
        contentView.addView(listView, lp);


        peopleAdapter = new FindPeopleAdapter(this, messageHandler);
        peopleAdapter.setHighlight(true, searchKeyword);
        listView.setAdapter(peopleAdapter);

        listView.setOnItemClickListener(itemClickListener);
        // Touching the list hides the keyboard and clears focus from the search input. Returning
        // false lets the list still scroll and handle clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                EditText editText = searchView.getInputView();
                if (editText.isFocused()) {
                    InputMethodManager imm =
                            (InputMethodManager) FindPeopleActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    editText.clearFocus();
                }
                return false;
            }
        });

        industryListView = (ListView)findViewById(R.id.industry_list);

        categoryAdapter = new FindPeopleCategoryAdapter(this);
        industryListView.setAdapter(categoryAdapter);

        // 加上推荐列表选项
        IndustryOfUser item = new IndustryOfUser();
        // The -1 entry is added before the network call, so the category list shows it at once;
        // loadIndustries appends the server categories after it.
        item.setId(-1);
        item.setName(getString(R.string.xueqiu_recommend));
        industries.add(item);
        categoryAdapter.setIndustries(industries);

        industryListView.setOnItemClickListener(industryClickListener);

        // The dialog opened here is dismissed in both loadIndustries callbacks.
        showRequestingDialog();
        loadIndustries();


        searchView.setHintText(getString(R.string.search_friends));
        searchView.setWatcher(searchWatcher);
        searchView.setup();
        searchView.setSearchListener(this);

    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            searchKeyword = s.toString().trim();
            if (peopleAdapter != null) {
                peopleAdapter.setHighlightKeyword(searchKeyword);
            }
            // Non-empty text hides the categories and starts a search from page 1. Clearing the
            // text shows the cached list of the current category at once and then reloads it.
            boolean isSearch = !TextUtils.isEmpty(searchKeyword);
            if (isSearch) {
                industryListView.setVisibility(View.GONE);
                // loadUsers(false) sets page to 1 before sending, so this value is never sent.
                page = 0;
                searchView.showProgress();
                loadUsers(false);
            } else {
                industryListView.setVisibility(View.VISIBLE);
                searchView.hideProgress();
                // Cached users give an immediate list, or the empty view if none are cached,
                // before the reload replaces them.
                showUsers(usersByIndustry.get(industryId));
                // 重新加载
                loadUsers(false);
                listView.setSelection(0);

            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions map directly to adapter items because no header views are added to this
            // list.
            User user = (User)listView.getAdapter().getItem(position);
            Intent intent = new Intent(FindPeopleActivity.this, UserProfileActivity.class);
            intent.putExtra("extra_user", user);
            startActivity(intent);

            TrackEvent trackEvent = new TrackEvent(1102, 2);
            trackEvent.addParam("uid", String.valueOf(user.getUserId()));
            EventTracker.track(trackEvent);
        }
    };

    private AdapterView.OnItemClickListener industryClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Clicking the category that is already selected returns early, so nothing is reloaded
            // or tracked.
            if (categoryAdapter.selectedPosition == position) {
                return;
            }
            categoryAdapter.selectedPosition = position;
            categoryAdapter.notifyDataSetChanged();

            final IndustryOfUser item = industries.get(position);

            // 切换当前的行业的时候，更新分页的page
            pageByIndustry.put(industryId, page);

            // 换为新选择的行业id
            industryId = item.getId();

            // 是否恢复到之前的page
            if (pageByIndustry.indexOfKey(industryId) >= 0) {
                page = pageByIndustry.get(industryId);
            }

            // A new adapter clears the rows of the previous category before the cached or fresh
            // users of the new one are shown.
            peopleAdapter = new FindPeopleAdapter(FindPeopleActivity.this, messageHandler);
            listView.setAdapter(peopleAdapter);
            showUsers(usersByIndustry.get(industryId));
            // 点击都更新
            loadUsers(false);
            listView.setSelection(0);

            TrackEvent trackEvent = new TrackEvent(1102, 3);
            trackEvent.addParam("name", item.getName());
            EventTracker.track(trackEvent);
        }
    };

    @Override
    protected void initAppRouter() {
        // 夜间模式
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }

    private void loadIndustries() {
        ApiManager.peekInstance();
        // On failure the dialog closes and an error toast shows, so only the -1 entry stays
        // listed. A null list is ignored.
        ApiManager.getHttpClient().getIndustries(new ClientCallback<ArrayList<IndustryOfUser>>(this) {
            @Override
            public void onFailure(SNBFClientException e) {
                dismissDialog();
                ToastUtils.showError(e);
            }

            @Override
            public void onSuccess(ArrayList<IndustryOfUser> industriesOfUser) {
                dismissDialog();
                if (industriesOfUser != null) {
                    industries.addAll(industriesOfUser);
                    categoryAdapter.setIndustries(industries);
                }
            }
        });
    }

    /**
     * Sends one request for 20 users. It searches when searchKeyword is non-empty, and otherwise
     * uses the recommend endpoint for id -1, an offset-based list for -2, a status-filtered list
     * for -3, and the industry list for any other id.
     */
    private synchronized void loadUsers(final boolean nextPage) {
        // A refresh restarts at page 1, while load-more advances one page; for example, after
        // pages 1 and 2 the next load-more asks for page 3.
        if (nextPage) {
            page++;
        } else {
            page = 1;
        }

        UserListCallback callback = new UserListCallback(nextPage);

        if (!TextUtils.isEmpty(searchKeyword)) {
            // The keyword is captured so KeywordUserCallback can later compare it with the current
            // searchKeyword and drop replies to older searches.
            String keyword = searchKeyword;

            KeywordUserCallback cb = new KeywordUserCallback(nextPage, keyword);

            ApiManager.getHttpClient().searchUsers(keyword, page, 20, 0, 0, 1, 0, cb);
        } else if (industryId == -1) {
            ApiManager.getHttpClient().getRecommendUsers(20, page, callback);
        } else if (industryId == -2) {
            // This list pages by offset. Load-more starts from the number of rows already shown
            // (40 rows gives offset 40), and a refresh starts at 0.
            ApiManager.getHttpClient().getUsersByOffset(nextPage ? listView.getAdapter().getCount() : 0, 20, callback);
        } else if (industryId == -3) {
            String status = "unfollowing";
            ApiManager.getHttpClient().getUsersByStatus(20, page, status, callback);
        } else {
            ApiManager.getHttpClient().getUsersByIndustry(industryId, 20, page, callback);
        }

    }

    /**
     * Handles one user-list reply for the category that was current when loadUsers created it, or,
     * through KeywordUserCallback, for a search.
     */
    class UserListCallback extends HttpCallback<ArrayList<User>> {
        private boolean loadMore;

        /**
         * Set to true only by KeywordUserCallback; it makes the reply go to searchUsers instead of
         * the category cache.
         */
        boolean forSearch;

        /**
         * Category captured at request time and compared with industryId on reply to detect a
         * category switch in between.
         */
        private final int requestIndustryId;

        public UserListCallback(boolean loadMore) {
            this.loadMore = loadMore;
            this.requestIndustryId = industryId;
        }

        @Override
        public void onSuccess(ArrayList<User> users) {
            // The indicator is stopped before the early return below, so a dropped category reply
            // still ends the refresh or load-more animation.
            if (loadMore) {
                smartRefreshLayout.finishLoadMore();
            } else {
                smartRefreshLayout.finishRefresh();
            }

            // A category response that arrives after the user switched category is dropped.
            if (!forSearch && requestIndustryId != industryId) {
                return;
            }

            // 设置是否可以加载更多
            boolean enable = users.size() > 10;
            smartRefreshLayout.setEnableLoadMore(enable);

            try {
                Iterator<User> it = users.iterator();

                while (it.hasNext()) {
                    User user = it.next();
                    // 若user已被关注则从列表中移除
                    if (user.isFollowing()) {
                        it.remove();
                    }
                }

            } catch (Exception e) {
                Logger.INSTANCE.e(e);
            }

            // 以行业id为key
            if (forSearch && users != null) {
                // A fresh search, or a later page that arrives before any search results are
                // stored, replaces the list; other pages are appended to it.
                if (!loadMore || searchUsers == null) {
                    searchUsers = users;
                } else {
                    searchUsers.addAll(users);
                }
            } else if (!loadMore && users != null) {
                // Results are cached under the industryId current when the response arrives.
                // Search results are kept apart from the category cache.
                usersByIndustry.put(industryId, users);
            } else if (users != null) {
                // Load-more appends to the cached list of the category; when nothing is cached
                // yet, this page becomes the list.
                List<User> cached = usersByIndustry.get(industryId);
                if (cached == null) {
                    usersByIndustry.put(industryId, users);
                } else {
                    cached.addAll(users);
                }
            }

            // The whole accumulated list goes to the adapter, not just this page.
            showUsers(forSearch ? searchUsers : usersByIndustry.get(industryId));

            // Only a refresh scrolls back to the top; a load-more keeps the scroll position.
            if (!loadMore) {
                listView.setSelection(0);
            }
        }

        @Override
        public void onFailure(SNBFClientException error) {
            ToastUtils.showError(error);
            // Stops the search spinner and whichever indicator matches the request, so the screen
            // does not stay busy after an error.
            if (forSearch) {
                searchView.hideProgress();
            }
            if (loadMore) {
                smartRefreshLayout.finishLoadMore();
            } else {
                smartRefreshLayout.finishRefresh();
            }
        }
    }

    class KeywordUserCallback extends UserListCallback {

        String keyword;

        public KeywordUserCallback(boolean loadMore, String keyword) {
            super(loadMore);
            this.keyword = keyword;
            forSearch = true;
        }

        @Override
        public void onSuccess(ArrayList<User> users) {
            //仍然显示此关键字搜索的内容
            if (!TextUtils.isEmpty(searchKeyword) && keyword.equals(searchKeyword)) {
                super.onSuccess(users);
            } else if (super.loadMore) {
                smartRefreshLayout.finishLoadMore();
            }

        }
    }

    private void showUsers(List<User> users) {
        // A null or empty list shows the empty view, with a message that depends on whether a
        // search is active.
        if (users != null && users.size() > 0) {

            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The adapter shows recommendation reasons only for category id -2.
            peopleAdapter.setShowRecommendReason(industryId == -2);
            peopleAdapter.setUsers(users);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(searchKeyword)) {
                emptyView.setEmptyViewDesc(getString(R.string.empty_desc_find_friends));
            } else {
                emptyView.setEmptyViewDesc(getString(R.string.empty_search_content));
            }
        }

        // Any display during a search also ends the search spinner started in searchWatcher.
        if (!TextUtils.isEmpty(searchKeyword)) {
            searchView.hideProgress();
        }
    }

    private void followUser(final User u) {
        HttpCallback<ApiResult> cb = new HttpCallback<ApiResult>() {
            @Override
            public void onSuccess(ApiResult result) {
                // Local follow state is toggled only after the server confirms; the user is then
                // saved in UserRepository and the row is updated.
                u.setFollowing(!u.isFollowing());
                if (u.isFollowing()) {
                    PortfolioGroupHelper.showFriendshipGroups(FindPeopleActivity.this, u.getUserId());
                }
                UserRepository.getInstance().saveUser(u);
                peopleAdapter.updateFollowState(u);
            }

            @Override
            public void onFailure(SNBFClientException error) {
                ToastUtils.showError(error);
            }
        };
        ApiManager.peekInstance();
        AdApi api = ApiManager.getHttpClient();
        // The request depends on the current state. Followed users are unfollowed, users whose
        // recommend value is "8" are followed with their recommendation message, and everyone else
        // gets a plain follow.
        if (u.isFollowing()) {
            api.unfollow(u.getUserId(), cb);
        } else if ("8".equals(u.getRecommend())) {
            api.followWithMessage(u.getUserId(), u.getRecExtraMsg(), cb);
        } else {
            api.follow(u.getUserId(), cb);
        }
    }

    private HandlerCallback followHandler = new HandlerCallback() {
        @Override
        public void handleMessage(Message msg) {
            // For message 2001, unfollowing needs confirmation in a dialog first. Following
            // happens at once and is tracked.
            switch (msg.what) {
                case 2001:
                    final User u = (User)msg.obj;
                    if (u.isFollowing()) {
                        new MaterialDialog.Builder(FindPeopleActivity.this)
                                .content(R.string.confirm_cancel_attention_people).positiveText(R.string.confirm).negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        followUser(u);
                                    }
                                }).show();
                    } else {
                        followUser(u);

                        TrackEvent trackEvent = new TrackEvent(1102, 1);
                        trackEvent.addParam("uid", String.valueOf(u.getUserId()));
                        EventTracker.track(trackEvent);
                    }
                    break;
            }
        }
    };
}

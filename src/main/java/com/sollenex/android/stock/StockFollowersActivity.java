/*
 * Shows the followers of one stock in two sections, active followers first and then all followers,
 * with the second section paged. onCreate reads the symbol and name extras, builds the list, and
 * starts loadData. loadData fetches both sources at once and looks up the follower ids, and
 * buildUserList merges the results with title rows. Later pages come through loadMore, which
 * shares the page counter with fetchFollowersBean. A local broadcast keeps each row's follow state
 * in step with changes made elsewhere.
 */
package com.sollenex.android.stock;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.SilentSubscriber;
import com.sollenex.android.base.http.ObservableCallback;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.PagedListLoader;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.User;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.adapter.StockFollowersAdapter;
import com.sollenex.android.stock.model.StockFollowersBean;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.content.ContentObservable;
import rx.functions.Action1;
import rx.functions.Func2;

/**
 * Acts as the data callback for PagedListLoader, which calls loadMore when the user scrolls for
 * more rows. Refresh is turned off in initListView.
 */
public class StockFollowersActivity extends AppBaseActivity implements PagedListLoader.ListDataCallback<User> {
    private String stockSymbol;

    private String stockName;
    private PagedListLoader<User> listController;
    private StockFollowersAdapter followersAdapter;
    /**
     * One-based page of the all-followers list. The first load asks for page 1, each loadMore
     * moves it forward, and a failed request moves it back.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_stock_followers);

        // getStringExtra returns null when the extra is absent, and that null is passed on to the
        // requests and the adapter.
        stockSymbol = getIntent().getStringExtra("extra_symbol");
        stockName = getIntent().getStringExtra("extra_name");

        setTitle("活跃关注者");
        initListView();
        loadData();
        // Registered through addSubscription. On each update, every adapter row whose user id
        // matches the broadcast user takes its following flag, and the list then redraws once.
        addSubscription(ContentObservable.fromLocalBroadcast(this, new IntentFilter("intent_action_follow_status_update"))
                .subscribe(new SilentSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        User u = intent.getParcelableExtra("extra_user");
                        if (u != null && followersAdapter != null) {
                            for (User user : followersAdapter.getItems()) {
                                if (u.getUserId() == user.getUserId()) {
                                    user.setFollowing(u.getFollowing());
                                }
                            }
                            followersAdapter.notifyDataSetChanged();
                        }
                    }
                }));

        EventTracker.track(new TrackEvent(1603, 0));
    }

    private void initListView() {
        SNBPullToRefreshListView pullToRefreshLV = (SNBPullToRefreshListView) findViewById(R.id.stock_followers_list_view);
        this.listController = new PagedListLoader<User>(pullToRefreshLV, this);
        // Pull-to-refresh is off, which matches refresh returning no request.
        this.listController.setRefreshEnabled(false);
        this.listController.setMode(0);
        this.followersAdapter = new StockFollowersAdapter(this);
        this.followersAdapter.setSymbol(stockSymbol);
        this.followersAdapter.setStockName(stockName);
        this.listController.setAdapter(this.followersAdapter);

        this.listController.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //i为包含header的index,去掉header后才是有效index
                i -= listController.getListView().getHeaderViewsCount();
                // The position is now relative to the adapter, so title rows count as items here.
                User user = (User) listController.getAdapter().getItem(i);
                // Only rows with a positive user id open a profile and are tracked.
                if (user.getUserId() > 0) {
                    Intent intent = new Intent();
                    intent.setClass(StockFollowersActivity.this, UserProfileActivity.class);
                    intent.putExtra("extra_user", user);
                    startActivity(intent);

                    // The active section holds indexes 1 to activeCount, because index 0 is its
                    // title row. With 3 active users, index 3 gives event 3, and index 5, the
                    // first all-followers row after the second title at 4, gives event 4.
                    int where = i > followersAdapter.getActiveFollowerCount() ? 4 : 3;
                    TrackEvent event = new TrackEvent(1603, where);
                    EventTracker.track(event);
                }
            }
        });
    }

    private void loadData() {
        showRequestingDialog();

        // zip waits until both the active-follower list and the first follower-id page arrive,
        // then combines them once. An error from either source goes to the error action instead.
        Observable.zip(
                fetchFollowerUsers(),
                fetchFollowersBean(),
                new Func2<ArrayList<User>, StockFollowersBean, Object>() {
                    @Override
                    public Object call(final ArrayList<User> users, final StockFollowersBean bean) {
                        // With no follower ids there is nothing to look up, so loading more is
                        // switched off and no user request is made.
                        if (bean != null && bean.followers != null && bean.followers.size() > 0) {

                            // The page carries only ids. They are turned into a Long array so
                            // fetchUsers can resolve them to full User objects.
                            Long[] ids = new Long[bean.followers.size()];
                            for (int i = 0; i < bean.followers.size(); i++) {
                                ids[i] = Long.valueOf(bean.followers.get(i));
                            }

                            ApiManager.peekInstance();
                            ApiManager.getHttpClient()
                                    .fetchUsers(ids, new HttpCallback<ArrayList<User>>() {
                                        @Override
                                        public void onResponse(ArrayList<User> result) {
                                            ArrayList<User> userList = buildUserList(users, result, bean);
                                            // The adapter and the click handler both use this
                                            // count to tell the two sections apart.
                                            followersAdapter.setActiveFollowerCount(users.size());
                                            listController.showData(userList, null, false);
                                            // An empty lookup result stops further paging, even
                                            // though the rows built above are still shown.
                                            if (result.size() == 0) {
                                                listController.setLoadMoreEnabled(false);
                                            }
                                        }

                                        @Override
                                        public void onErrorResponse(SNBFClientException error) {
                                            dismissDialog();
                                            ToastUtils.showError(error);
                                        }
                                    });
                        } else {
                            listController.setLoadMoreEnabled(false);
                        }
                        // The returned value is ignored. Emitting it lets the subscriber close the
                        // dialog, which can happen before fetchUsers answers.
                        return null;
                    }
                }

        ).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                dismissDialog();
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handleError((Throwable)o);
            }
            private void handleError(Throwable tr) {
                dismissDialog();
                ToastUtils.showError(tr);
            }
        });
    }

    private Observable<StockFollowersBean> fetchFollowersBean() {
        ObservableCallback<StockFollowersBean> callback = new ObservableCallback<>(this);
        ApiManager.peekInstance();
        // Fetches 15 ids per page, starting from the current page, which is 1 on the first load.
        ApiManager.getHttpClient().fetchStockFollowers(stockSymbol, page, 15, callback);
        return callback.asObservable(this);
    }

    private Observable<ArrayList<User>> fetchFollowerUsers() {
        ObservableCallback<ArrayList<User>> callback = new ObservableCallback<>(this);
        ApiManager.peekInstance();
        // Always offset 0 with size 15, so the active section holds at most the first 15 returned
        // users.
        ApiManager.getHttpClient().fetchActiveFollowers(stockSymbol, 0, 15, callback);
        return callback.asObservable(this);
    }

    /**
     * Each section is placed under a title row, which is a bare User that has only a screen name.
     * For example, 2 active users and 3 followers give 7 rows: title, 2 users, title, 3 users.
     * With no active users the first title is left out, and with no followers the second section
     * is left out.
     */
    private ArrayList<User> buildUserList(ArrayList<User> users, List<User> followers, StockFollowersBean bean) {
        ArrayList<User> userList = new ArrayList<User>();
        if (users.size() > 0) {
            User headerUser = new User();
            headerUser.setScreenName("他们经常讨论这只股票");
            userList.add(headerUser);
        }
        userList.addAll(users);

        if (followers != null && followers.size() > 0) {
            User headerUser = new User();
            // The second title shows the total follower count reported by the page, not the number
            // of rows loaded.
            headerUser.setScreenName(String.format(Locale.CHINA, "全部关注者 %d"
                    , bean == null ? "" : Long.valueOf(bean.count)) );
            userList.add(headerUser);
            userList.addAll(followers);
        }
        return userList;
    }

    @Override
    public HttpRequest<ArrayList<User>> refresh(HttpCallback<ArrayList<User>> callback) {
        return null;
    }

    @Override
    public HttpRequest<ArrayList<User>> loadMore(final HttpCallback<ArrayList<User>> callback) {
        // Advanced before the request so the callback sees the page it asked for. Both failure
        // paths below undo it so a retry asks for the same page.
        page++;

        ApiManager.peekInstance();
        ApiManager.getHttpClient().fetchStockFollowers(stockSymbol, page, 15, new HttpCallback<StockFollowersBean>() {
            @Override
            public void onResponse(StockFollowersBean result) {
                if (result != null && result.followers != null && result.followers.size() > 0) {
                    Long[] ids = new Long[result.followers.size()];
                    for (int i = 0; i < result.followers.size(); i++) {
                        ids[i] = Long.valueOf(result.followers.get(i));
                    }

                    ApiManager.peekInstance();
                    ApiManager.getHttpClient()
                            .fetchUsers(ids, new HttpCallback<ArrayList<User>>() {
                                @Override
                                public void onResponse(ArrayList<User> res) {
                                    // Only the resolved users are passed back, without a title
                                    // row, so the loader appends them under the existing
                                    // all-followers section.
                                    callback.onResponse(res);
                                }

                                @Override
                                public void onErrorResponse(SNBFClientException error) {
                                    page--;
                                    callback.onErrorResponse(error);
                                }
                            });
                } else {
                    // An empty page ends paging. The loader's callback is not called on this path.
                    listController.setLoadMoreEnabled(false);
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException error) {
                page--;
                callback.onErrorResponse(error);
            }
        });

        // Both requests finish through the callback, so no request handle is returned.
        return null;
    }

    @Override
    protected void setupTheme() {
        // Chooses the night or day theme from the engine-wide night-mode flag.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }
    }

    @Override
    public void onDataLoaded(ArrayList<User> data, Throwable error, boolean canLoadMore) {

    }
}

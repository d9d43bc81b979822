/*
 * Shows a pull-to-refresh list of statuses whose mode comes from the int extra
 * "extra_status_source": 1 gives favorites with a custom empty view, and any other value gives the
 * my-statuses title and empty text. The list controller pages through this activity's
 * ListDataCallback methods, which set the shared page counter before createRequest reads it.
 * Results returned from the detail screen and local favorite-cancel broadcasts both edit the
 * adapter's items in place and then refresh the list. The broadcast receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.sollenex.android.community;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensara.router.annotation.RoutePage;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.http.AdApi;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.parser.PagedGroup;
import com.sollenex.android.common.PagedListLoader;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;
import com.sollenex.android.status.ui.view.StatusListController;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

@RoutePage
public class MyFavoriteActivity extends AppBaseActivity implements PagedListLoader.ListDataCallback<Status>
{

    // 1: 我的收藏, 2: 我的帖子
    private int statusSource = 1;
    /**
     * Created in initCustomTitle; it is null until then, which the broadcast receiver checks for.
     */
    private StatusListController statusList = null;
    private LinearLayout emptyLayout;
    /**
     * A 1-based page number: buildFirstPageRequest resets it to 1 and buildNextPageRequest adds
     * one before building the request, so after a first load and two load-mores it is 3.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_status_snowball_list);
        // The launching intent must carry extras; a missing key reads as 0, which takes the
        // non-favorite branches.
        statusSource = this.getIntent().getExtras().getInt("extra_status_source");
        // initCustomTitle creates statusList, so it must run before the calls below that use it.
        initCustomTitle();
        statusList.setLoadMoreEnabled(false);
        statusList.startLoading();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sollenex.android.action_STATUS_FAVORITE_CANCEL");
        // Registered with the local broadcast manager, so only broadcasts sent within this app's
        // process reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(favoriteCancelReceiver, filter);
    }

    private void initCustomTitle(){
        StatusListAdapter adapter = new StatusListAdapter(this);
        SNBPullToRefreshListView snbPullToRefreshList = (SNBPullToRefreshListView)findViewById(R.id.sw_list);
        emptyLayout = (LinearLayout)findViewById(R.id.ll_empty_layout);
        initEmptyView();
        // The empty layout goes to the controller only in favorites mode; otherwise null is
        // passed, and the controller has just the empty description set below.
        statusList = new StatusListController(snbPullToRefreshList,this,statusSource == 1?emptyLayout:null);
        statusList.setAdapter(adapter);
        statusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // List positions count the list's header rows before the adapter's items.
                Status status = (Status)statusList.getAdapter().getItem(position - statusList.getListView().getHeaderViewsCount());
                // A hypothetical caption: "fvtl" and 1 are passed unchanged to the detail
                // launcher; onActivityResult later checks for request code 1 and result codes 2
                // and 5.
                StatusUtils.startStatusDetail(status, MyFavoriteActivity.this, "fvtl",1);
            }
        });
        if (statusSource == 1){
            setTitle(getResources().getString(R.string.my_favorites));
            statusList.setEmptyDesc(getString(R.string.empty_desc_favorites));
        } else {
            setTitle(getResources().getString(R.string.my_statuses));
            statusList.setEmptyDesc(getString(R.string.empty_desc_my_post));
        }
    }

    private void initEmptyView(){
        // Only favorites mode fills in the empty layout, whose action button opens
        // TopicFeaturedListActivity.
        if (statusSource == 1) {
            TextView tvMainText = (TextView) emptyLayout.findViewById(R.id.tv_main_text);
            TextView tvDescText = (TextView) emptyLayout.findViewById(R.id.tv_desc_text);
            TextView tvMainOpr = (TextView) emptyLayout.findViewById(R.id.tv_main_operation);
            tvMainText.setVisibility(View.VISIBLE);
            tvDescText.setVisibility(View.VISIBLE);
            tvMainOpr.setVisibility(View.VISIBLE);

            tvMainText.setText(getResources().getString(R.string.empty_fav));
            tvDescText.setText(getResources().getString(R.string.empty_fav_description));
            tvMainOpr.setText(getResources().getString(R.string.empty_fav_operation));
            tvMainOpr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MyFavoriteActivity.this, TopicFeaturedListActivity.class);
                    MyFavoriteActivity.this.startActivity(intent);
                }
            });
        }
    }

    /**
     * Reads the page field set by the build*Request methods and asks for 20 items per page; any
     * source other than 1 returns null here.
     */
    private HttpRequest<ArrayList<Status>> createRequest(HttpCallback<ArrayList<Status>> callback) {
        AdApi api = ApiManager.peekInstance().getHttpClient();
        if (statusSource == 1) {
            return api.getUserStatuses(AccountManager.getInstance().getUserId(), page, 20, callback);
        } else {
            return null;
        }

    }

    @Override
    public void onDataLoaded(ArrayList<Status> data, Throwable error, boolean isFirstPage) {
        // A null list means the load failed, so the error is shown as a toast and the list is left
        // as it was.
        if (data == null) {
            ToastUtils.showError(error);
            return;
        }

        // Page 1 only comes from buildFirstPageRequest, so a first load or refresh resets the
        // controller's items.
        if (page == 1) {
            statusList.resetItems();
        }
        // The cast requires the parsed list to be a PagedGroup, whose hasMore flag is passed to
        // the controller.
        statusList.setHasMore(((PagedGroup) data).hasMore());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The loop breaks right after the removal, so the for-each never continues over the
        // changed list; if no id matches, nothing is removed but the list still refreshes.
        if (requestCode == 1 && resultCode == 2) {
            // 移除已删除的帖子
            long deleteStatusId = data.getLongExtra("delete_status_id", 0);
            ArrayList<Status> items = statusList.getAdapter().getItems();
            for (Status status : items) {
                if (status.getStatusId() == deleteStatusId) {
                    items.remove(status);
                    break;
                }
            }
            statusList.getAdapter().notifyDataSetChanged();
        }

        if (requestCode == 1 && resultCode == 5) {
            // 详情页返回了更新后的帖子
            Status status = data.getParcelableExtra("back_status");
            updateStatus(status);
        }
    }


    /**
     * 用详情页返回的帖子更新列表中的对应项
     *
     * @param status
     */
    private void updateStatus(Status status) {
        ArrayList<Status> items = statusList.getAdapter().getItems();
        for (Status s : items) {
            // Items are matched by status id, and only the first match is handled before the loop
            // breaks.
            if (s.getStatusId() != status.getStatusId()) {
                continue;
            }
            // A still-favorited result copies the counters and the liked flag onto the list's own
            // object rather than replacing it.
            if (status.isFavorited()) {
                // 同步转发、评论、打赏、点赞与阅读数
                s.setRetweetsCount(status.getRetweetsCount());
                s.setCommentsCount(status.getCommentsCount());
                s.setRewardUserCount(status.getRewardUserCount());
                s.setOffer(status.getOffer());
                s.setLikeCount(status.getLikeCount());
                s.setLiked(status.isLiked());
                s.setViewCount(status.getViewCount());
            } else {
                // 已取消收藏
                statusList.getAdapter().getItems().remove(status);
            }
            statusList.getAdapter().notifyDataSetChanged();
            break;
        }
    }

    @Override
    public HttpRequest<ArrayList<Status>> buildFirstPageRequest(HttpCallback<ArrayList<Status>> firstCallback) {
        page = 1;
        return createRequest(firstCallback);
    }

    @Override
    public HttpRequest<ArrayList<Status>> buildNextPageRequest(HttpCallback<ArrayList<Status>> nextCallback) {
        page += 1;
        return createRequest(nextCallback);
    }

    private BroadcastReceiver favoriteCancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            long statusId = intent.getLongExtra("extra_status_id", 0);
            // Nothing is done before initCustomTitle has created the list, or when the source is
            // 2.
            if (statusList == null || statusList.getAdapter() == null || statusSource == 2) {
                return;
            }
            // Removes by index the first item with the broadcast id; a missing extra reads as id
            // 0.
            for (int i = 0; i < statusList.getAdapter().getItems().size(); i++){
                if (statusList.getAdapter().getItems().get(i).getStatusId() == statusId){
                    statusList.getAdapter().getItems().remove(i);
                    break;
                }
            }
            statusList.getAdapter().notifyDataSetChanged();
            // Once the last item is gone, load-more is turned off.
            if (statusList.getAdapter().getItems().size() == 0){
                statusList.setLoadMoreEnabled(false);
            }
        }
    };

    @Override
    protected void initAppRouter() {
        // Both branches set a theme here, and the parent's initAppRouter is never called.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            setTheme(R.style.SNB_Theme);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (favoriteCancelReceiver != null) {
            // LocalBroadcastManager.getInstance returns one instance per application, so
            // unregistering through the application context reaches the same manager used for
            // registration.
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(favoriteCancelReceiver);
        }
    }
}

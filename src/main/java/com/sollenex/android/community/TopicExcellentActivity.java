/*
 * Shows a paged list of statuses for a topic tag from the launching intent, and opens a status's
 * detail on tap. StatusListController calls requestRefresh and requestLoadMore, which both go
 * through requestPage, and reports results to onLoadFinished. onLoadFinished stores the next since
 * and max cursors used by the following requests. Refresh sends only the since cursor, and load
 * more sends only the max cursor.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.common.PagedListLoader;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.model.HomeTimelineStatusGroup;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;
import com.sollenex.android.status.ui.view.StatusListController;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

public class TopicExcellentActivity extends AppBaseActivity implements PagedListLoader.ListDataCallback<Status> {
    private StatusListController statusList;
    private String tag;
    //话题列表的maxId
    private long maxId;
    //话题列表的sinceId
    private long sinceId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_excellent);
        setTitle("话题精选");
        ButterKnife.bind(this);

        tag = getIntent().getStringExtra("extra_tag");
        // Without a tag the screen stays empty: no list controller is created and nothing is
        // loaded.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        SNBPullToRefreshListView listView = (SNBPullToRefreshListView) findViewById(R.id.list_view);
        statusList = new StatusListController(listView, this);
        statusList.setRefreshEnabled(true);
        statusList.setLoadMoreEnabled(true);
        statusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions count the list's header rows before the adapter's items.
                Status status = (Status) statusList.getAdapter().getItem(i - statusList.getListView().getHeaderViewsCount());
                Intent intent = new Intent(TopicExcellentActivity.this, StatusDetailActivity.class);
                intent.putExtra("status", status);
                intent.putExtra("extra_source", "httl_hot");
                // The topic tag and a fixed source value go to the detail screen along with the
                // status.
                intent.putExtra("extra_be_from_topic", tag);
                startActivity(intent);
            }
        });
        StatusListAdapter statusListAdapter = new StatusListAdapter(this);
        statusListAdapter.setShowTopic(true);
        statusListAdapter.setShowHotFlag(true);
        statusListAdapter.setCurrentTopic(tag);
        statusList.setAdapter(statusListAdapter);
        statusList.loadData(false);
    }


    @Override
    public HttpRequest<ArrayList<Status>> requestRefresh(HttpCallback<ArrayList<Status>> callback) {
        return requestPage(false, callback);
    }

    @Override
    public HttpRequest<ArrayList<Status>> requestLoadMore(HttpCallback<ArrayList<Status>> callback) {
        return requestPage(true, callback);
    }

    @Override
    public void onLoadFinished(ArrayList<Status> data, Throwable error, boolean fromCache) {
        // Null data is ignored, so the cursors and the load-more state stay as they were.
        if (data == null) {
            return;
        }
        // The list is cast to HomeTimelineStatusGroup to read the cursors and the has-more flag,
        // so the client's result must be that subtype.
        HomeTimelineStatusGroup statusGroup = (HomeTimelineStatusGroup) data;
        // Cursors only move when the response gives a positive value; a 0 keeps the previous
        // cursor.
        if (statusGroup.getNextSinceId() > 0) {
            sinceId = statusGroup.getNextSinceId();
        }
        if (statusGroup.getNextMaxId() > 0) {
            maxId = statusGroup.getNextMaxId();
        }
        // Load more is switched off once the response reports no more pages.
        statusList.setLoadMoreEnabled(statusGroup.hasMore());
    }

    /**
     * 加载更多的时候，用来设置时间线的MaxId/加载最新数据的时候，用来设置SinceId
     *
     * @param isLoadMore 是否加载更过
     * @return 话题列表
     */
    private HttpRequest<ArrayList<Status>> requestPage(boolean isLoadMore, HttpCallback<ArrayList<Status>> callback) {
        // Each request sends one cursor and 0 for the other; e.g. with stored maxId 500 and
        // sinceId 900, load more sends since 0 and max 500, and refresh sends since 900 and max 0,
        // both with the constant 10.
        long maxId = isLoadMore ? this.maxId : 0;
        long sinceId = isLoadMore ? 0 : this.sinceId;
        return ApiManager.getClient().getTopicStatuses(tag, sinceId, maxId, 10, callback);
    }

    @Override
    protected void initAppRouter() {
        // In night mode only the night theme is set and the base initAppRouter is not called;
        // otherwise only the base runs.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}

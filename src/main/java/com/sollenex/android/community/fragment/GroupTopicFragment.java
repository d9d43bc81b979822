/*
 * Lists one group's topics through a StatusListController, which drives the pull-to-refresh list
 * and calls back here through ListDataCallback to build each page request. The group id, and
 * whether the page is visible at the start, come in the arguments set by newInstance. Loading
 * starts at most once: in onViewCreated for a page created visible, or in setUserVisibleHint once
 * the view exists. The loaded flag stops later calls from starting it again. A tap on a row opens
 * StatusDetailActivity with that status.
 */
package com.sollenex.android.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.PagedListLoader.ListDataCallback;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.adapter.TodayTopicListAdapter;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.UserGroup;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.android.status.ui.view.StatusListController;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;

/**
 * One group's topics (the day's topics of the group's category), page by page; a tap opens the
 * topic's status. The page shown first loads at once, the others when the pager shows them.
 */
public class GroupTopicFragment extends BaseFragment implements ListDataCallback<Status> {

    private long groupId;
    private boolean visible;
    /**
     * The page the last request asked for, counted from 1; loadFirstPage resets it and
     * loadNextPage moves it on before asking.
     */
    private int page = 1;
    private boolean loaded;
    private StatusListController topicLoader;

    public static GroupTopicFragment newInstance(UserGroup group, boolean visible) {
        GroupTopicFragment fragment = new GroupTopicFragment();
        Bundle args = new Bundle();
        args.putLong("arg_group_id", group.getGroupId());
        args.putBoolean("arg_visible", visible);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getArguments().getLong("arg_group_id");
        visible = getArguments().getBoolean("arg_visible");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cmy_today_topic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topicLoader = new StatusListController((SNBPullToRefreshListView) view.findViewById(R.id.sw_list), this);
        topicLoader.setAdapter(new TodayTopicListAdapter(getActivity()));
        topicLoader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The list's positions include its header views, so they are subtracted to index
                // the adapter: with one header, position 3 is item 2.
                int headersCount = topicLoader.getListView().getHeaderViewsCount();
                Intent intent = new Intent(getContext(), StatusDetailActivity.class);
                intent.putExtra("status", topicLoader.getAdapter().getItem(position - headersCount));
                startActivity(intent);
            }
        });
        if (visible) {
            load();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A page that was not shown first loads once the pager shows it.
        if (isVisibleToUser && topicLoader != null) {
            load();
        }
    }

    private void load() {
        if (!loaded) {
            loaded = true;
            topicLoader.startLoading();
        }
    }

    private HttpRequest<ArrayList<Status>> requestTopics(HttpCallback<ArrayList<Status>> callback) {
        // Asks for twenty topics per page and passes the group id as text.
        return ApiManager.getHttpClient().getTodayTopics(page, 20, String.valueOf(groupId), callback);
    }

    @Override
    public HttpRequest<ArrayList<Status>> loadFirstPage(HttpCallback<ArrayList<Status>> callback) {
        page = 1;
        return requestTopics(callback);
    }

    @Override
    public HttpRequest<ArrayList<Status>> loadNextPage(HttpCallback<ArrayList<Status>> callback) {
        page++;
        return requestTopics(callback);
    }

    @Override
    public void onDataLoaded(ArrayList<Status> data, Throwable error, boolean isLoadMore) {
        if (data == null) {
            // A failed next page moves the counter back, so a retry asks for the same page: page 3
            // fails, the counter drops to 2, and the next loadNextPage asks for 3 again. A failed
            // first page leaves it at 1.
            if (isLoadMore && page > 1) {
                page--;
            }
            ToastUtils.showError(error);
        }
    }
}

/*
 * Shows a paged list of the topics one user follows, with the user id taken from the arguments
 * built by newInstance. PagedListLoader drives paging through the callback field, which keeps the
 * page counter and requests each page from the HTTP client. Tapping a row opens TopicWordActivity
 * with that topic's tag. Pull-to-refresh is off, so the list loads once when the view is created
 * and then grows only through load-more.
 */
package com.sollenex.android.community.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.client.parser.PagedGroup;
import com.sollenex.android.common.PagedListLoader;
import com.sollenex.android.common.PagedListLoader.ListDataCallback;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.community.TopicWordActivity;
import com.sollenex.android.community.adapter.TopicListAdapter;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;

/**
 * 查看用户关注话题列表
 */
public class UserTopicListFragment extends BaseFragment {


    private TopicListAdapter adapter;
    private PagedListLoader<Topic> listLoader;

    private long userId;
    /**
     * 1-based page of the last request. loadFirstPage sets it, loadNextPage advances it, and a
     * failed load-more steps it back.
     */
    private int page;

    public static UserTopicListFragment newInstance(long userId) {
        UserTopicListFragment fragment = new UserTopicListFragment();
        Bundle args = new Bundle();
        args.putLong("arg_user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getLong("arg_user_id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_following, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @org.jetbrains.annotations.NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SNBPullToRefreshListView lv = (SNBPullToRefreshListView) findViewByIdSafe(R.id.list);
        listLoader = new PagedListLoader<Topic>(lv, callback);
        adapter = new TopicListAdapter(getActivity());
        listLoader.setAdapter(adapter);
        listLoader.setRefreshEnabled(false);
        listLoader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the list's header rows before the adapter items.
                Topic topic = (Topic) adapter.getItem(position - listLoader.getListView().getHeaderViewsCount());
                Intent intent = new Intent(getContext(), TopicWordActivity.class);
                intent.putExtra("extra_tag", topic.getTag());
                startActivity(intent);
            }
        });
        listLoader.setEmptyText("暂时没有关注的话题～");
        // Loading starts only after the adapter, click listener and empty text are in place.
        listLoader.startLoading();
    }

    private HttpRequest<ArrayList<Topic>> requestTopics(int page, HttpCallback<ArrayList<Topic>> f) {
        // The page size comes from the loader, so each request matches the loader's paging.
        return ApiManager.getHttpClient().getFollowedTopics(userId, page, listLoader.getPageSize(), f);
    }

    private ListDataCallback<Topic> callback = new ListDataCallback<Topic>() {
        @Override
        public HttpRequest<ArrayList<Topic>> loadFirstPage(HttpCallback<ArrayList<Topic>> f) {
            // A fresh load always starts at page 1.
            page = 1;
            return requestTopics(page, f);
        }

        @Override
        public HttpRequest<ArrayList<Topic>> loadNextPage(HttpCallback<ArrayList<Topic>> f) {
            page++;
            return requestTopics(page, f);
        }

        @Override
        public void onDataLoaded(ArrayList<Topic> topics, Throwable error,
                                 boolean isLoadMore) {
            if (topics != null) {
                // The cast requires the HTTP client to return a PagedGroup. Its hasMore flag
                // decides whether the loader asks for a further page.
                PagedGroup<Topic> group = (PagedGroup<Topic>) topics;
                listLoader.setHasMore(group.hasMore());
            } else if (isLoadMore) {
                page--;
            }
        }
    };
}

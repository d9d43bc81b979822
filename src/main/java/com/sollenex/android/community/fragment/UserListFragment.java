/*
 * Shows a paged list of the users that one user follows within a group, with userId and groupId
 * taken from the arguments built by newInstance. PagedListLoader drives paging through the
 * callback field, which keeps the page counter and asks the HTTP client for each page.
 * reloadForGroup switches to another group and starts again from the first page. Tapping a row
 * opens that user's profile.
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
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.adapter.UserAdapter;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.HttpRequest;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;

/**
 * 用户
 */
public class UserListFragment extends BaseFragment {

    private UserAdapter adapter;
    private PagedListLoader<User> listLoader;
    private SNBPullToRefreshListView listView;

    private long userId;
    private long groupId;
    /**
     * 1-based page of the last request. loadFirstPage sets it, loadNextPage advances it, and a
     * failed load-more steps it back.
     */
    private int page;

    public static UserListFragment newInstance(long userId, long groupId) {
        UserListFragment fragment = new UserListFragment();
        Bundle args = new Bundle();
        args.putLong("arg_user_id", userId);
        args.putLong("arg_group_id", groupId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getLong("arg_user_id");
            groupId = getArguments().getLong("arg_group_id");
        }
    }

    /**
     * Ignored while the fragment is not added.
     */
    public void reloadForGroup(long groupId) {
        if (isAdded()) {
            this.groupId = groupId;
            // The page is zeroed, the items are cleared and hasMore is turned off before the new
            // load, so rows from the old group do not stay on screen. startLoading then goes
            // through loadFirstPage, which sets page to 1.
            page = 0;
            listLoader.setHasMore(false);
            adapter.setItems(new ArrayList<User>());
            listLoader.reset();
            listView.onRefreshComplete();
            listLoader.startLoading();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_following, container, false);
    }

    @Override
    public void onViewCreated(@NonNull @org.jetbrains.annotations.NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (SNBPullToRefreshListView) findViewByIdSafe(R.id.list);
        listLoader = new PagedListLoader<User>(listView, callback);
        adapter = new UserAdapter((AppBaseActivity) getActivity());
        listLoader.setAdapter(adapter);
        // Pull-to-refresh is off. New data comes only from the startLoading call below, from
        // reloadForGroup, or from load-more.
        listLoader.setRefreshEnabled(false);
        listLoader.setEmptyText("暂时没有关注的用户～");

        listLoader.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the list's header rows before the adapter items.
                User user = (User) adapter.getItem(position - listView.getRefreshableView().getHeaderViewsCount());
                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                intent.putExtra("extra_user", user);
                startActivity(intent);
            }
        });

        listLoader.startLoading();
    }

    private HttpRequest<ArrayList<User>> requestUsers(int page, HttpCallback<ArrayList<User>> f) {
        // The page size is taken from the loader rather than fixed here, so each request asks for
        // as many rows as the loader pages by.
        return ApiManager.getHttpClient().getFollowedUsers(userId, groupId, page, listLoader.getPageSize(), f);
    }

    private ListDataCallback<User> callback = new ListDataCallback<User>() {
        @Override
        public HttpRequest<ArrayList<User>> loadFirstPage(HttpCallback<ArrayList<User>> f) {
            page = 1;
            return requestUsers(page, f);
        }

        @Override
        public HttpRequest<ArrayList<User>> loadNextPage(HttpCallback<ArrayList<User>> f) {
            page++;
            return requestUsers(page, f);
        }

        @Override
        public void onDataLoaded(ArrayList<User> users, Throwable error,
                                 boolean isLoadMore) {
            if (users != null) {
                // The cast requires the HTTP client to return a PagedGroup. Its hasMore flag, not
                // the list size, decides whether the loader offers another page.
                PagedGroup<User> group = (PagedGroup<User>) users;
                listView.onRefreshComplete();
                listLoader.setHasMore(group.hasMore());
            } else if (isLoadMore) {
                page--;
            }
        }
    };
}

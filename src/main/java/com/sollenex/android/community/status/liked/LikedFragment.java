/*
 * Shows the paged list of users who liked one status and lets the user follow or unfollow them.
 * newInstance stores the status id in the arguments, and onCreate reads it. onViewCreated wires
 * the recycler view, adapter and load-more listener, then loads page one. Each load-more event
 * fetches the next page of ten, and the shared page and hasMore fields decide what is requested
 * next and whether loading more stays enabled. Follow requests come back from the adapter; a
 * successful reply updates the user, saves it, broadcasts the change and redraws the list.
 */
package com.sollenex.android.community.status.liked;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.user.repository.UserRepository;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.CommentNavigator;
import com.sollenex.android.base.util.PortfolioGroupHelper;
import com.sollenex.android.base.util.ErrorDialogHelper;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.client.parser.PagedGroup;
import com.sollenex.android.common.widget.SNBRecyclerView;
import com.sollenex.android.commonui.view.SnowBallFooter;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.status.StatusNavigation;
import com.sollenex.android.community.status.comment.inner.SmoothScrollLayoutManager;
import com.sollenex.android.community.status.scrollbar.IScrollBar.IListScrollView;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.view.SNBSmartRefreshLayout;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.gear.common.model.ApiResult;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;

/**
 * 点赞列表
 */
public class LikedFragment extends BaseFragment {

    private SNBSmartRefreshLayout refreshLayout;
    private SmoothScrollLayoutManager layoutManager;
    private SNBRecyclerView recyclerView;
    private LikedAdapter adapter;
    private long statusId;

    /**
     * Next page to request, starting at 1. reload resets it and each response advances it.
     */
    private int page = 1;
    /**
     * Recomputed only when a response carries a total count; otherwise the previous value is kept.
     */
    private boolean hasMore = true;
    private SnowBallFooter footer;

    public static LikedFragment newInstance(long statusId) {
        Bundle args = new Bundle();
        args.putLong("statusId", statusId);
        LikedFragment fragment = new LikedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            statusId = getArguments().getLong("statusId");
        }

        // The 200dp value is converted to pixels for the layout manager. A manager is built
        // here and rebuilt for each new view in onViewCreated.
        layoutManager = new SmoothScrollLayoutManager(getActivity(), DensityUtil.dip2px(getActivity(), 200.0F));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_status_detail_liked, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        footer = view.findViewById(R.id.snow_ball_footer);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        this.recyclerView = view.findViewById(R.id.status_detail_rv);
        layoutManager = new SmoothScrollLayoutManager(getActivity(), DensityUtil.dip2px(getActivity(), 200.0F));
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setRecyclerView(recyclerView);

        adapter = new LikedAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);

        // Only load-more is wired here; the first page comes from the reload call below.
        refreshLayout.setOnLoadMoreListener(LikedFragment.this::onRefresh);

        reload();
    }

    private void onRefresh(RefreshLayout refreshLayout) {
        loadPage();
    }


    ////////////////////////////////////////////
    // 请求
    ///////////////////////////////////////////


    public void requestFollow(boolean flag, User user) {
        // A detached fragment has no activity to host the callback or show errors, so the request
        // is dropped.
        if (getActivity() == null) {
            return;
        }

        ClientCallback<ApiResult> callback = new ClientCallback<ApiResult>((AppBaseActivity) getActivity()) {
            @Override
            public void onResponse(ApiResult result) {
                if (result.isSuccess()) {
                    // Only a reported success changes local state. A failure leaves the buttons as
                    // they were and shows the server's message.
                    updateFollowState(user, flag);
                } else {
                    ErrorDialogHelper.showMessage(result.getErrorMessage(), LikedFragment.this.getActivity());
                }
            }

            @Override
            public void onError(SNBFClientException e) {
                ErrorDialogHelper.showError(e, LikedFragment.this.getActivity());
            }
        };

        if (flag) {
            ApiManager.peekInstance();
            ApiManager.getHttpClient().followUser(user.getUserId(), callback);
        } else {
            ApiManager.peekInstance();
            ApiManager.getHttpClient().unfollowUser(user.getUserId(), callback);
        }
    }

    private void updateFollowState(final User user, boolean isFollow) {
        if (user == null || getActivity() == null) return;

        // This is the same instance held in the adapter's list, so setting the flag here is what
        // changes the row once notifyDataSetChanged below rebinds it.
        user.setFollowing(isFollow);
        UserRepository.getInstance().saveUser(user);
        // Any receiver registered in the app for this action gets the updated user.
        Intent intent = new Intent("intent_action_follow_status_update");
        intent.putExtra("extra_user", user);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);

        if (isFollow) {
            // The static flag suppresses the friendship group prompt for one follow only. It is
            // cleared here, so the next follow shows the prompt again.
            if (CommentNavigator.skipFriendshipGroupOnce) {
                CommentNavigator.skipFriendshipGroupOnce = false;
            } else {
                PortfolioGroupHelper.showFriendshipGroups((AppBaseActivity) getActivity(), user.getUserId());
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Entry point for follow changes made elsewhere. Before onViewCreated the adapter is null and
     * the update is skipped.
     */
    public void updateUser(User user) {
        if (adapter != null) {
            adapter.updateFollowing(user);
        }
    }

    public void reload() {
        page = 1;
        loadPage();
    }

    public void loadPage() {
        ApiManager.getHttpClient().getLikedUsers(statusId, page, 10, true, new ClientCallback<ArrayList<User>>(this) {
            @Override
            public void onResponse(ArrayList<User> likedUsers) {
                if (likedUsers != null) {
                    // On the first page the old rows are cleared before adding, so reload replaces
                    // the list instead of appending to it.
                    if (page == 1) {
                        adapter.clear();
                    }
                    adapter.addUsers(likedUsers);
                    adapter.notifyDataSetChanged();
                }

                if (likedUsers instanceof PagedGroup) {
                    int totalCount = ((PagedGroup) likedUsers).getTotalCount();
                    // With a total of 25, loads of 10, 10 and 5 give counts 10, 20 and 25, so
                    // hasMore turns false after the third page.
                    hasMore = adapter.getItemCount() < totalCount;
                }
                refreshLayout.setEnableLoadMore(hasMore);
                // Ends the load-more animation after 100 ms as a success, and marks no more data
                // when hasMore is false.
                refreshLayout.finishLoadMore(100, true, !hasMore);

                // Advances even when the response list is null, so that page is not requested
                // again.
                page++;

                StatusNavigation.setVisibleDelayed(footer, hasMore);
            }

            @Override
            public void onError(SNBFClientException e) {
                // Reported as a failure with no delay. page is not advanced, so the next load-more
                // asks for the same page again.
                refreshLayout.finishLoadMore(0, false, false);
            }
        });
    }


    /**
     * Returns the manager built in onViewCreated, which replaces the one from onCreate once a view
     * exists.
     */
    public IListScrollView getLayoutManager() {
        return layoutManager;
    }
}

package com.sollenex.android.community.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.Presenter;
import com.sollenex.android.base.PresenterFragment;
import com.sollenex.android.commonui.widget.LoadingMoreListView;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.adapter.RecommendUserAdapter;
import com.sollenex.android.community.contract.recommenduser.RecommendUserPresenter;
import com.sollenex.android.community.contract.recommenduser.RecommendUserView;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.presenter.UserFollowPresenter;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;

import java.util.List;

/**
 * 推荐用户列表
 */

public class RecommendUserByIndustryFragment extends PresenterFragment implements RecommendUserView {
    public static final String TAG = "com.sollenex.android.community.fragment.f";

    private RecommendUserAdapter adapter;
    private LoadingMoreListView listView;

    private View rootView;
    /**
     * 板块Id
     */
    private int industryId;
    private int page = 1;
    /**
     * Keeps list rows in step with follow changes made elsewhere. It reads the "extra_user" parcel
     * from each local "intent_action_follow_status_update" broadcast and copies its following flag
     * onto the row with the same user id. Broadcasts without a user, or arriving before initViews
     * has built the adapter, are ignored.
     */
    private BroadcastReceiver followStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.INSTANCE.d("mFollowStatusUpdateReceiver onReceive intent = " + intent);
            User user = intent.getParcelableExtra("extra_user");
            if (user == null) {
                return;
            }
            Logger.INSTANCE.d("user = " + user + " user.id = " + user.getUserId() + " following = " + user.isFollowing());
            if (adapter == null) {
                return;
            } else {
                // Only the first row whose id matches is updated. The list is redrawn even when no
                // row matched.
                for (int i = 0; i < adapter.getUsers().size(); i++) {
                    if (adapter.getUsers().get(i).getUserId() == user.getUserId()) {
                        adapter.getUsers().get(i).setFollowing(user.isFollowing());
                        break;
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public Presenter createPresenter() {
        return createRecommendUserPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so a later onCreateView on the same instance
        // returns it unchanged and initViews, with all its listeners, runs only once.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.fragment_recommend_user_by_industry, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View view) {
        listView = (LoadingMoreListView) view.findViewById(R.id.lv_recommend_user);
        adapter = new RecommendUserAdapter(getActivity());
        adapter.setSourcePage(TAG);
        listView.setAdapter(adapter);
        adapter.setOnFollowClickListener(new RecommendUserAdapter.OnFollowClickListener() {
            @Override
            public void onFollowClick(User user) {
                // The presenter is asked to follow or unfollow, and the local flag is flipped
                // right away without waiting for any result. The row is then redrawn from the
                // flipped flag.
                if (user.isFollowing()) {
                    ((RecommendUserPresenter) presenter).unfollowUser(user.getUserId());
                    user.setFollowing(false);
                    // All three tracked actions share the first code and differ only in the
                    // second: 2 for unfollow, 1 for follow, 0 for opening a profile, and 3 on
                    // resume.
                    TrackEvent event = new TrackEvent(2703, 2);
                    event.addProperty("id", String.valueOf(user.getUserId()));
                    EventTracker.track(event);
                } else {
                    ((RecommendUserPresenter) presenter).followUser(user.getUserId());
                    user.setFollowing(true);
                    TrackEvent event = new TrackEvent(2703, 1);
                    event.addProperty("id", String.valueOf(user.getUserId()));
                    EventTracker.track(event);
                }
                adapter.notifyDataSetChanged();
            }
        });
        listView.setOnLoadMoreListener(new LoadingMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadingMoreListView view) {
                // Requests the page held in the page field, with a size of 15. That matches the
                // threshold onUsersLoaded uses to decide whether more pages exist.
                Logger.INSTANCE.d("onLoadMore mIndustryId = " + industryId + " mPage = " + page);
                ((RecommendUserPresenter) presenter).loadUsers(industryId, 15, page, true);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used directly as an index into the adapter's user list,
                // and that user is passed as a Parcelable to the profile screen.
                Intent intent = new Intent(getContext(), UserProfileActivity.class);
                intent.putExtra("extra_user", (Parcelable) adapter.getUsers().get(position));
                getContext().startActivity(intent);
                TrackEvent event = new TrackEvent(2703, 0);
                event.addProperty("id", String.valueOf(adapter.getUsers().get(position).getUserId()));
                EventTracker.track(event);
            }
        });


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments holding "extra_industry_id". Otherwise
        // getArguments() is null here.
        industryId = getArguments().getInt("extra_industry_id");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_action_follow_status_update");
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the fragment instance.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(followStatusReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackEvent event = new TrackEvent(2703, 3);
        event.addProperty("type", String.valueOf(industryId));
        EventTracker.track(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(followStatusReceiver);
    }

    public RecommendUserPresenter createRecommendUserPresenter() {
        // Passes industryId as it stands at call time. The presenter sees the argument's value
        // only if this runs after onCreate has read it.
        return new UserFollowPresenter(this, industryId);
    }

    @Override
    public void onUsersLoaded(List<User> users) {
        // A short or null batch means the last page was reached. For example, a first load
        // returning 7 users shows the no-more footer and leaves page at 1, while 15 users moves
        // page to 2 for the next load-more.
        if (users == null || users.size() < 15) {
            listView.finishLoadingMore();
            listView.showNoMore("");
        } else {
            page++;
            listView.finishLoadingMore();
        }
        // The batch is handed to the adapter in both branches, after the loading indicator has
        // been stopped.
        adapter.addUsers(users);
    }
}

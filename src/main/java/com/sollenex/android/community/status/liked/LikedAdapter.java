/*
 * Backs the list of users who liked a status. It shows a single placeholder row while the list is
 * empty and one row per user otherwise. The hosting fragment appends each fetched page through
 * addUsers, and LikedViewHolder reports row taps back here through LikedActionListener. Profile
 * taps are handled in place, while follow and unfollow taps go to the fragment's requestFollow,
 * which later refreshes this adapter.
 */
package com.sollenex.android.community.status.liked;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.status.comment.viewholder.EmptyViewHolder;
import com.sollenex.android.tactic.adapter.RecyclerAdapter;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.android.base.AppEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞TA的人
 */

public class LikedAdapter extends RecyclerAdapter implements LikedActionListener {

    /**
     * Created lazily by addUsers, so it stays null until the first page arrives. Null and empty
     * are both treated as empty.
     */
    private List<User> users;

    /**
     * Typed as the concrete fragment because follow and unfollow taps call its requestFollow.
     */
    private LikedFragment listener;

    public LikedAdapter(Context context, LikedFragment listener) {
        super(context);
        this.listener = listener;
    }


    public void addUsers(List<User> more) {
        if (this.users == null) {
            this.users = new ArrayList<>();
        }
        this.users.addAll(more);
    }

    /**
     * Copies the following flag onto every entry whose id equals the given user's id. It rebuilds
     * the rows only if at least one entry matched, so users not in this list cause no redraw.
     */
    public void updateFollowing(User user) {
        if (users == null || users.size() == 0 || user == null) {
            return;
        }
        boolean hasUpdated = false;
        for (User userItem : users) {
            if (userItem.getUserId() == user.getUserId()) {
                userItem.setFollowing(user.getFollowing());
                hasUpdated = true;
            }
        }
        if (hasUpdated) {
            notifyDataSetChanged();
        }
    }

    /**
     * Does not notify the view. loadPage calls this before adding the first page and notifies
     * after the add.
     */
    public void clear() {
        if (users != null) {
            users.clear();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 comes from getItemViewType only when the list is empty; every other type inflates
        // a liked-user row.
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(context).inflate(R.layout.widget_empty_view, parent, false);
                holder = new EmptyViewHolder(view);
                break;
            }
            default: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cmy_list_item_status_detail_liked, parent, false);
                holder = new LikedViewHolder(itemView);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EmptyViewHolder) {
            int imageResId = R.drawable.empty_default;
            if (AppEngine.getInstance().isNightMode()) {
                imageResId = R.drawable.empty_default_night;
            }
            ((EmptyViewHolder) holder).bindEmpty(ResourceUtils.getString(R.string.status_detail_liked_empty_message), imageResId);
        } else {
            ((LikedViewHolder) holder).bind(users.get(position), this);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list still reports one item, so the placeholder row has a position to occupy.
        if (isEmpty()) {
            return 1;
        } else {
            return users.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isEmpty()) {
            return 0;
        } else {
            return 1;
        }
    }

    private boolean isEmpty() {
        return users == null || users.size() == 0;
    }

    //////////////////////////////////////////
    // action method
    //////////////////////////////////////////

    @Override
    public void onUserClick(User user) {
        // Users whose type is 5 get a toast instead of a profile screen, and no tracking event is
        // sent.
        if (user.getType() == 5) {
            ToastUtils.showToast("ta 还没有创建个人主页");
            return;
        }
        Intent intent = new Intent(context, UserProfileActivity.class);
        intent.putExtra("extra_user", user);
        context.startActivity(intent);

        // Tracked after the profile screen is launched, carrying the signed-in account's uid
        // rather than the tapped user's id.
        TrackEvent trackEvent = new TrackEvent(1720, 0);
        trackEvent.addProperty("uid", String.valueOf(AccountManager.getInstance().getUid()));
        EventTracker.track(trackEvent);
    }

    @Override
    public void onFollowClick(User user) {
        TrackEvent trackEvent = new TrackEvent(1720, 2);
        EventTracker.track(trackEvent);

        listener.requestFollow(true, user);
    }

    /**
     * Unlike onFollowClick, no tracking event is sent before delegating.
     */
    @Override
    public void onUnfollowClick(User user) {
        listener.requestFollow(false, user);
    }

}

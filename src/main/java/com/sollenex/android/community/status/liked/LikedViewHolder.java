/*
 * Draws one liked-user row: display name, optional remark, verification icons, follower count,
 * avatar, follow buttons and a description line. It then routes taps back to a
 * LikedActionListener. The adapter calls bind for each position, and because rows are recycled,
 * each branch sets each view's text or visibility again. The description falls back to a location
 * and activity summary when the user has none.
 */
package com.sollenex.android.community.status.liked;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ImageUtil;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.model.User;
import com.sollenex.android.base.AppEngine;
import com.sollenex.gear.account.AccountManager;

import java.util.Locale;

public class LikedViewHolder extends RecyclerView.ViewHolder {
    private TextView screenNameView;
    private TextView remarkView;
    private NetImageView profileImage;
    private TextView descriptionView;
    private UserVerifiedIconsView verifiedIcons;
    /**
     * followButton and followedButton form a pair: at most one of them is visible for a given
     * user.
     */
    private TextView followButton;
    private TextView followedButton;
    private TextView followerCountView;

    public LikedViewHolder(@NonNull View itemView) {
        super(itemView);

        this.screenNameView = itemView.findViewById(R.id.screen_name);
        this.remarkView = itemView.findViewById(R.id.userRemark);
        this.profileImage = itemView.findViewById(R.id.profileImage);
        this.descriptionView = itemView.findViewById(R.id.description);
        this.verifiedIcons = itemView.findViewById(R.id.vImage);
        this.followButton = itemView.findViewById(R.id.liked_action_follow_btn);
        this.followedButton = itemView.findViewById(R.id.liked_action_followed_btn);
        this.followerCountView = itemView.findViewById(R.id.follow_count);
    }

    public void bind(final User user, final LikedActionListener listener) {

        // screenName
        try {
            // An empty name falls back to a fixed prefix followed by the user id. If HTML parsing
            // throws, the raw screen name is shown instead.
            CharSequence screenName = !TextUtils.isEmpty(user.getScreenName())
                    ? Html.fromHtml(user.getScreenName())
                    : "用户" + user.getUserId();
            screenNameView.setText(screenName);
        } catch (Exception e) {
            String screenName = user.getScreenName();
            screenNameView.setText(screenName);
        }

        // remark
        if (!TextUtils.isEmpty(user.getRemark())) {
            // String concatenation turns the parsed remark into plain text, so it appears in
            // parentheses without markup styling.
            remarkView.setText("(" + Html.fromHtml(user.getRemark()) + ")");
            remarkView.setVisibility(View.VISIBLE);
        } else {
            remarkView.setVisibility(View.GONE);
        }

        // icon
        verifiedIcons.setVerifiedFlags(user.getVerifiedFlags());

        // The count formatted by NumberFormatUtil is inserted into the app's format string, using
        // Locale.CHINA for formatting.
        String followerText = String.format(Locale.CHINA, AppEngine.getInstance().getContext().getString(R.string.status_detail_liked_follower_count), NumberFormatUtil.formatCount(user.getFollowersCount()));
        followerCountView.setText(followerText);

        // image
        ImageUtil.loadImage(profileImage, user.getProfileImageWidth_100());

        // follow
        if (user.getUserId() == AccountManager.getInstance().getUid() || user.getType() == 5) {
            // Both buttons are hidden for the signed-in account's own row and for users of type 5.
            // Otherwise exactly one button shows, chosen by isFollowing.
            followButton.setVisibility(View.GONE);
            followedButton.setVisibility(View.GONE);
        } else {
            if (user.isFollowing()) {
                followButton.setVisibility(View.GONE);
                followedButton.setVisibility(View.VISIBLE);
            } else {
                followButton.setVisibility(View.VISIBLE);
                followedButton.setVisibility(View.GONE);
            }
        }


        // description
        bindDescription(user);

        // listener
        bindClicks(user, listener);
    }

    /**
     * Prefers the newer verified description when present, else the plain description, and tries
     * to parse it as HTML. If parsing throws, the raw text is kept.
     */
    private void bindDescription(final User user) {
        // description
        String descriptionText;
        if (!TextUtils.isEmpty(user.getNewVerifiedDescription())) {
            descriptionText = user.getNewVerifiedDescription();
        } else {
            descriptionText = user.getDescription();
        }
        CharSequence description = descriptionText;

        try {
            description = Html.fromHtml(descriptionText);
        } catch (Exception e) {
        }
        Context context = itemView.getContext();
        // With nothing to show, a summary is built instead. For province "P" and city "C" it
        // becomes "PC, " followed by the statuses, followers and friends counts in the
        // user_desc_others format.
        if (description == null || description.length() == 0) {
            description = "";

            String location = "";
            // Placeholder province values (the other, unknown and default strings) are skipped, so
            // they never appear in the location.
            if (user.getProvince() != null && !user.getProvince().equals(context.getString(R.string.province_other))
                    && !user.getProvince().equals(context.getString(R.string.city_unknow))
                    && !user.getProvince().equals(context.getString(R.string.province_default))) {
                location += user.getProvince();
            }
            if (user.getCity() != null && !user.getCity().equals(context.getString(R.string.city_default_value))
                    && !user.getCity().equals(context.getString(R.string.city_unlimited))
                    && !user.getCity().equals(context.getString(R.string.city_unknow))) {
                location += user.getCity();
            }
            if (location.length() > 0) {
                // The comma separator is added only when some location text exists.
                description += location + ", ";
            }
            description += context.getString(R.string.user_desc_others, user.getStatusesCount() + "",
                    user.getFollowersCount() + "", user.getFriendsCount() + "");
        }

        descriptionView.setText(description);
    }

    private void bindClicks(final User user, final LikedActionListener listener) {
        // Listeners are replaced on every bind, so each lambda captures the user currently shown
        // by this recycled row.
        itemView.setOnClickListener(view -> dispatchUserClick(listener, user, view));
        followButton.setOnClickListener(view -> dispatchFollowClick(listener, user, view));
        followedButton.setOnClickListener(view -> dispatchUnfollowClick(listener, user, view));
    }

    private static void dispatchUserClick(LikedActionListener listener, User user, View view) {
        listener.onUserClick(user);
    }

    private static void dispatchFollowClick(LikedActionListener listener, User user, View view) {
        listener.onFollowClick(user);
    }

    private static void dispatchUnfollowClick(LikedActionListener listener, User user, View view) {
        listener.onUnfollowClick(user);
    }
}

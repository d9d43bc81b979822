/*
 * Binds recommended users into rows that BaseGroupAdapter inflates, showing avatar, name and a
 * description. On the industry page the description is replaced by the verified text when there is
 * one. The follow-state buttons depend on whether the user is followed or is the signed-in
 * account. A tap on add_attention only calls the listener; the owner sends the request, updates
 * the user and redraws.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageUtil;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.fragment.RecommendUserByIndustryFragment;
import com.sollenex.android.community.model.User;
import com.sollenex.gear.account.AccountManager;

import java.util.List;

/**
 * Recommended users, one row each with a follow button. The follow button only tells the listener;
 * the page that owns the list sends the request and redraws.
 */
public class RecommendUserAdapter extends BaseGroupAdapter<User> {

    public interface OnFollowClickListener {
        void onFollowClick(User user);
    }

    private OnFollowClickListener onFollowClickListener;
    private String sourcePage;

    public RecommendUserAdapter(Context context) {
        super(context, R.layout.cmy_list_item_discover_user);
    }

    public List<User> getUsers() {
        return getItems();
    }

    /** Appends a page of users; null adds nothing. */
    public void addUsers(List<User> users) {
        // Pages are appended to the existing users, not replacing them.
        if (users != null) {
            addItems(users);
        }
    }

    /** The page that shows the list; the industry page shows a user's verified text first. */
    public void setSourcePage(String sourcePage) {
        // Compared with RecommendUserByIndustryFragment.TAG at each bind; any other value keeps
        // the plain description.
        this.sourcePage = sourcePage;
    }

    public void setOnFollowClickListener(OnFollowClickListener listener) {
        this.onFollowClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        final User user = getItem(position);
        ImageUtil.displayImage((NetImageView) row.findViewById(R.id.profile_image), user.getProfileImageWidth_100());
        ((TextView) row.findViewById(R.id.user_name)).setText(user.getScreenName());
        // The followers count is always hidden in this list.
        row.findViewById(R.id.tv_followers_count).setVisibility(View.GONE);
        String description = user.getDescription();
        // Example: on the industry page, a user with verified text "X" shows "X"; an empty
        // verified text falls back to the description.
        if (RecommendUserByIndustryFragment.TAG.equals(sourcePage) && !TextUtils.isEmpty(user.getVerifiedDescription())) {
            description = user.getVerifiedDescription();
        }
        ((TextView) row.findViewById(R.id.description)).setText(description);

        // Compared with the signed-in account's id from AccountManager.
        boolean self = user.getUserId() == AccountManager.getInstance().getCurrentUserId();
        row.findViewById(R.id.followed_btn).setVisibility(user.isFollowing() ? View.VISIBLE : View.GONE);
        // Example: followed shows followed_btn only; not followed and not self shows follow_btn;
        // self and not followed shows neither.
        row.findViewById(R.id.follow_btn).setVisibility(user.isFollowing() || self ? View.GONE : View.VISIBLE);
        View follow = row.findViewById(R.id.add_attention);
        // add_attention is hidden only for the signed-in user, so it stays tappable for users
        // already followed; the listener has to check isFollowing.
        follow.setVisibility(self ? View.GONE : View.VISIBLE);
        // The user is captured at bind time, and the listener is read at tap time, so one set
        // later still gets taps.
        follow.setOnClickListener(v -> {
            if (onFollowClickListener != null) {
                onFollowClickListener.onFollowClick(user);
            }
        });
        return row;
    }
}

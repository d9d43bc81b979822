/*
 * Binds a list of User records to people-list rows showing the name (optionally with a keyword
 * highlighted), verified icons, avatar, a description line and a follow or followed button.
 * setUsers replaces the backing list and refreshes the list, and getView reuses row views through
 * a holder kept in the view tag. Follow taps are not handled here: each tap sends a Message
 * carrying the tapped User to the WeakHandler given to the constructor. Once the caller knows the
 * new follow state, it calls updateFollowState to copy that state onto the matching rows. The
 * description is chosen by a fixed fallback order that ends in a location-plus-counts line.
 */
package com.sollenex.android.community.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.WeakHandler;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.model.User;
import com.sollenex.gear.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

public class FindPeopleAdapter extends BaseAdapter {
    protected Handler handler = new Handler();
    /**
     * Backing list for the rows; setUsers stores the caller's list by reference and never leaves
     * it null, though getCount still guards against null.
     */
    private List<User> users = new ArrayList<>();
    private Activity activity;
    /**
     * Receives the follow-button messages built in itemClickListener.
     */
    private WeakHandler messageHandler;
    //是否显示推荐理由
    private boolean showRecommendReason = false;
    //关键词高亮
    private boolean highlightEnabled;
    /**
     * Keyword passed to DisplayUtils.highlightText for the name; it is ignored unless
     * highlightEnabled is set and the keyword is non-null.
     */
    private String highlightKeyword;

    public FindPeopleAdapter(Activity activity, WeakHandler messageHandler) {
        this.activity = activity;
        this.messageHandler = messageHandler;
    }

    @Override
    public int getCount() {
        if (users == null)
            return 0;
        else
            return users.size();
    }

    @Override
    public Object getItem(int position) {
        try {
            // An out-of-range position or a missing list is swallowed by the catch, so the result
            // is null instead of an exception.
            return users.get(position);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its user id; this indexes the list directly, so an out-of-range
        // position throws here, unlike in getItem.
        return users.get(position).getUserId();
    }

    public void setUsers(List<User> data) {
        // A null argument becomes an empty list, so later size and iteration calls always have a
        // list to work on.
        if (data == null) {
            data = new ArrayList<User>();
        }
        this.users = data;
        notifyDataSetChanged();
    }

    /**
     * Neither highlight setter calls notifyDataSetChanged, so new settings show only on rows bound
     * after the change.
     */
    public void setHighlight(boolean highlightOn, String highlightKeyword) {
        this.highlightEnabled = highlightOn;
        this.highlightKeyword = highlightKeyword;
    }

    public void setHighlightKeyword(String highlightKeyword) {
        this.highlightKeyword = highlightKeyword;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FindPeopleViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.cmy_list_item_find_people_user, parent, false);
        }
        // The holder is keyed on the tag rather than on convertView being null, so a recycled view
        // without a tag still gets its children looked up once and cached.
        if (convertView.getTag() == null) {
            viewHolder = new FindPeopleViewHolder();
            viewHolder.screenNameView = convertView.findViewById(R.id.screenName_view);
            viewHolder.screenNameText = convertView.findViewById(R.id.screen_name);
            viewHolder.remarkText = convertView.findViewById(R.id.userRemark);
            viewHolder.profileImage = convertView.findViewById(R.id.profileImage);
            viewHolder.descriptionText = convertView.findViewById(R.id.description);
            viewHolder.verifiedIcons = convertView.findViewById(R.id.vImage);
            viewHolder.followButton = convertView.findViewById(R.id.follow_btn);
            viewHolder.followedButton = convertView.findViewById(R.id.followed_btn);
            viewHolder.arrowImage = convertView.findViewById(R.id.arrow);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FindPeopleViewHolder) convertView.getTag();
        }

        final User user = (User) getItem(position);
        if (highlightEnabled && highlightKeyword != null) {
            viewHolder.screenNameText.setText(DisplayUtils.highlightText(user.getScreenName(), highlightKeyword));
        } else {
            viewHolder.screenNameText.setText(user.getScreenName());
        }
        // the verified icons get the width left over next to the name once it has been measured
        viewHolder.screenNameText.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout so both widths are measured; e.g. a 600 px name container
                // holding a 400 px name leaves 200 px as the icons' maximum width.
                int w = viewHolder.screenNameView.getMeasuredWidth() -
                        viewHolder.screenNameText.getMeasuredWidth();
                viewHolder.verifiedIcons.setMaxWidth(w);
                viewHolder.verifiedIcons.setVerifiedFlags(user.getVerifiedFlags());
            }
        });

        CharSequence description = null;
        // Description order: the recommendation reason when enabled, then the verified description
        // if non-empty, then the user's own description.
        if (showRecommendReason) {
            description = getRecommendText(user, activity);
        }
        if (description == null) {
            if (!TextUtils.isEmpty(user.getVerifiedDescription())) {
                description = user.getVerifiedDescription();
            } else {
                description = user.getDescription();
            }
        }
        try {
            // Parses the chosen text as HTML; if the value is not a String, the cast throws and
            // the catch keeps the text as it was.
            description = Html.fromHtml((String) description);
        } catch (Exception e) {
        }

        // With no usable description, a fallback is built from location and counts. Province and
        // city are each skipped when null or equal to a placeholder string; e.g. a real province
        // with the default city gives the province, then ", ", then user_desc_others filled with
        // the status, follower and friend counts.
        if ((description == null) || (description.length() <= 0)) {
            String loc = "";
            if (user.getProvince() != null
                    && !user.getProvince().equals(activity.getString(R.string.province_other))
                    && !user.getProvince().equals(activity.getString(R.string.city_unknow))
                    && !user.getProvince().equals(activity.getString(R.string.province_default))) {
                loc += user.getProvince();
            }
            if (user.getCity() != null
                    && !user.getCity().equals(activity.getString(R.string.city_default_value))
                    && !user.getCity().equals(activity.getString(R.string.city_unlimited))
                    && !user.getCity().equals(activity.getString(R.string.city_unknow))) {
                loc += user.getCity();
            }

            if (loc.length() > 0) {
                loc += ", ";
            }
            description = loc
                    + activity.getString(R.string.user_desc_others,
                    String.valueOf(user.getStatusesCount()),
                    String.valueOf(user.getFollowersCount()),
                    String.valueOf(user.getFriendsCount()));
        }
        viewHolder.descriptionText.setText(description);


        viewHolder.profileImage.loadImageWithSize(user.getProfileImageWidth_100(),
                viewHolder.profileImage.getMeasuredWidth(),
                viewHolder.profileImage.getMeasuredHeight());


        // no follow buttons for the current account and for users of type 5
        if (user.getUserId() == AccountManager.getInstance().getUid()
                || user.getType() == 5) {
            viewHolder.followedButton.setVisibility(View.GONE);
            viewHolder.followButton.setVisibility(View.GONE);
        } else {
            // For a followable user exactly one of the two buttons is visible, chosen by
            // isFollowing.
            if (user.isFollowing() == true) {

                viewHolder.followedButton.setVisibility(View.VISIBLE);
                viewHolder.followButton.setVisibility(View.GONE);
            } else {

                viewHolder.followedButton.setVisibility(View.GONE);
                viewHolder.followButton.setVisibility(View.VISIBLE);
            }
        }

        // Both buttons carry the User in their tag, which itemClickListener forwards as msg.obj;
        // the tag is reset on every bind, so a recycled row reports its current user.
        viewHolder.followedButton.setTag(user);
        viewHolder.followedButton.setOnClickListener(itemClickListener);

        viewHolder.followButton.setTag(user);
        viewHolder.followButton.setOnClickListener(itemClickListener);


        return convertView;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap on either button sends the same what value, 2001, so the receiver must read
            // the follow state from the User itself.
            Message msg = new Message();
            msg.what = 2001;
            msg.obj = v.getTag();
            messageHandler.sendMessage(msg);
        }
    };

    public void updateFollowState(User user) {
        long userId = user.getUserId();
        // Every row with the same user id is updated, in case the list holds duplicates; only the
        // following flag is copied.
        for (User u : users) {
            if (u.getUserId() == userId) {
                u.setFollowing(user.isFollowing());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Lint's format-argument check is suppressed for these string resources.
     */
    @SuppressLint("StringFormatMatches")
    public static String getRecommendText(User user, Context context) {
        // A positive stock post count wins over any recommend code. Otherwise codes "3" and "6"
        // format the extra message and "4" and "5" format the common count; a null or any other
        // code gives null, which makes getView fall back to the descriptions.
        if (user.getStockStatusCount() > 0)
            return String.format(context.getString(R.string.stock_post_status_count),
                    user.getStockStatusCount());
        else {
            if (user.getRecommend() != null) {
                if (user.getRecommend().equals("3")) {
                    return String.format(context.getString(R.string.friend_weibo),
                            user.getRecExtraMsg());
                } else if (user.getRecommend().equals("4")) {
                    return String.format(context.getString(R.string.common_attention_people),
                            user.getCommonCount());
                } else if (user.getRecommend().equals("5")) {
                    return String.format(context.getString(R.string.common_attention_stock),
                            user.getCommonCount());
                } else if (user.getRecommend().equals("6")) {
                    return String.format(context.getString(R.string.stock_active_user),
                            user.getRecExtraMsg());
                }

            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Takes effect on the next bind; no refresh is triggered here.
     */
    public void setShowRecommendReason(boolean showRecommendReason) {
        this.showRecommendReason = showRecommendReason;
    }

    /**
     * Cached child views of one row, stored in its tag; remarkText and arrowImage are looked up
     * but never set by getView.
     */
    static class FindPeopleViewHolder {
        View screenNameView;
        TextView screenNameText;
        TextView remarkText;
        NetImageView profileImage;
        TextView descriptionText;
        UserVerifiedIconsView verifiedIcons;
        TextView followButton;
        TextView followedButton;
        ImageView arrowImage;
    }
}

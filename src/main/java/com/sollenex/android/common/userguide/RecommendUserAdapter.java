/*
 * Expandable list adapter with one group per stock, titled by its name and symbol, and that
 * stock's recommended users as children. Group access goes through isGroupValid, so a null list, a
 * null group or a null user list yields zero children and views with nothing bound. Each child row
 * shows an avatar, a name, a comment count, a reason and a select icon driven by the user's
 * following flag. A tap on a row flips that flag, rebinds all rows and reports the new selection
 * to an optional listener. The group list is held by reference, and the flags change on its own
 * User objects.
 */
package com.sollenex.android.common.userguide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageUtil;
import com.sollenex.android.community.model.User;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;

import java.util.List;
import java.util.Locale;

public class RecommendUserAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<RecommendUserByStock> groups;
    private OnUserSelectListener selectListener;

    public RecommendUserAdapter(final Context context, final List<RecommendUserByStock> groups) {
        this.context = context;
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setSelectListener(OnUserSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setGroups(List<RecommendUserByStock> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Invalid groups report zero children, so the list never asks for child views under them.
        if (!isGroupValid(groups, groupPosition)) {
            return 0;
        }
        return groups.get(groupPosition).users.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups == null ? null : groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (!isGroupValid(groups, groupPosition)) {
            return false;
        }
        return groups.get(groupPosition).users.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup
            parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_user_title,
                    parent, false);
            holder = new GroupViewHolder();
            holder.divider = convertView.findViewById(R.id.divider);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The holder is set up before the validity check, so an invalid group still returns a
        // tagged view that can be recycled.
        if (!isGroupValid(groups, groupPosition)) {
            return convertView;
        }

        // The divider is hidden only above the first group, so the list does not start with a
        // separator line.
        if (groupPosition == 0) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        holder.title.setText(groups.get(groupPosition).nameSymbol);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View
            convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.item_recommend_user, parent,
                    false);
            holder.rootLayout = (RelativeLayout) view.findViewById(R.id.rl_container);
            holder.avatar = (NetImageView) view.findViewById(R.id.iv_avatar);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.comments = (TextView) view.findViewById(R.id.tv_comments);
            holder.description = (TextView) view.findViewById(R.id.tv_description);
            holder.selectIcon = (ImageView) view.findViewById(R.id.iv_select);
            convertView = view;
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        if (!isGroupValid(groups, groupPosition)) {
            return convertView;
        }

        if (groups.get(groupPosition).users.size() < 1) {
            return convertView;
        }
        Logger.d("getChildView image url = " + groups.get(groupPosition).users.get(childPosition)
                .getProfileDefaultImageUrl());

        String profileImageUrl = groups.get(groupPosition).users.get(childPosition)
                .getProfileDefaultImageUrl();
        ImageUtil.loadImage(holder.avatar, profileImageUrl);

        updateSelectIcon(groups.get(groupPosition).users.get(childPosition), holder.selectIcon);
        // A new listener is set on every bind and captures this row's group and child positions.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = groups.get(groupPosition).users.get(childPosition);
                // "following" marks a user as deselected; the listener receives the inverse
                if (!user.isFollowing()) {
                    user.setFollowing(true);
                } else {
                    user.setFollowing(false);
                    // The tracking event with the user id is sent only when a tap turns the flag
                    // off, that is, when the user becomes selected.
                    TrackEvent trackEvent = new TrackEvent(2601, 6);
                    trackEvent.addProperty("uid", String.valueOf(user.getUserId()));
                    EventTracker.track(trackEvent);
                }
                // Rebinding all rows lets updateSelectIcon redraw this icon from the new flag.
                notifyDataSetChanged();
                if (selectListener != null) {
                    // Example: tapping a user whose following flag is true sets it to false, so
                    // the listener gets select true and the activity adds the id.
                    selectListener.onUserSelected(user, !user.isFollowing(), childPosition);
                }
            }
        });

        holder.name.setText(groups.get(groupPosition).users.get(childPosition).getScreenName());
        // The count is formatted with a Chinese locale into the comments_count resource pattern.
        holder.comments.setText(String.format(Locale.CHINA, context.getResources().getString(R
                        .string.comments_count),
                groups.get(groupPosition).users.get(childPosition).getStockStatusCount()));
        holder.description.setText(groups.get(groupPosition).users.get(childPosition)
                .getRecommendReason());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Checks the list, then the group, then its user list for null, in that order; a position out
     * of range is not checked and makes List.get throw.
     */
    private boolean isGroupValid(List<RecommendUserByStock> recommendUserByStocks, int
            groupPosition) {
        if (recommendUserByStocks == null) {
            return false;
        } else if (recommendUserByStocks.get(groupPosition) == null) {
            return false;
        } else if (recommendUserByStocks.get(groupPosition).users == null) {
            return false;
        }
        return true;
    }

    /**
     * A following value of false draws the follow image for a selected user; true draws the empty
     * circle for an unselected one.
     */
    private void updateSelectIcon(User user, ImageView icon) {
        if (!user.isFollowing()) {
            icon.setImageResource(R.drawable.icon_follow_user);
        } else {
            icon.setImageResource(R.drawable.icon_circle_unselect);
        }
    }

    private static class GroupViewHolder {
        TextView title;
        View divider;
    }

    private static class ChildViewHolder {
        RelativeLayout rootLayout;
        NetImageView avatar;
        TextView name;
        TextView comments;
        TextView description;
        ImageView selectIcon;
    }

    /**
     * The callback receives the user, whether that user is now selected, and the user's child
     * position within its group.
     */
    public interface OnUserSelectListener {
        void onUserSelected(User user, boolean select, int position);

    }
}

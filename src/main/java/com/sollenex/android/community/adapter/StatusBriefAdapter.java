/*
 * Shows statuses in the like-list row layout, filling its like_* fields with the author, a fixed
 * action line, the date and the status text. The action string resource is given once and is the
 * same on every row.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.model.Status;

/**
 * Statuses in short, a row each: the author, what the list says of them (an action line), when,
 * and the text.
 */
public class StatusBriefAdapter extends BaseGroupAdapter<Status> {

    private final int actionRes;

    public StatusBriefAdapter(Context context, int actionRes) {
        // Uses the like-list layout, so the view ids below are the like_* ones.
        super(context, R.layout.cmy_like_list_item);
        this.actionRes = actionRes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = super.getView(position, convertView, parent);
        Status status = getItem(position);
        ((TextView) convertView.findViewById(R.id.like_user_name)).setText(
                status.getUser() == null ? "" : status.getUser().getScreenName());
        ((TextView) convertView.findViewById(R.id.like_action)).setText(actionRes);
        ((TextView) convertView.findViewById(R.id.like_created_at)).setText(DateUtils.formatDate(status.getCreatedAt()));
        ((TextView) convertView.findViewById(R.id.like_target)).setText(status.getDescription());
        return convertView;
    }
}

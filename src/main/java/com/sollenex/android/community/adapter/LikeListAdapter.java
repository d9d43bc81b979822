/*
 * Binds likes the user received into a row layout that the base group adapter inflates or
 * recycles. Each row shows who liked, when, and the text of what was liked. A like counts as on a
 * status when its type is "STATUS" or it has no comment, and a different action line is used for
 * each case.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.model.LikeReceive;

import java.util.List;

/**
 * The likes received: who liked, when, and the liked status or comment's text.
 */
public class LikeListAdapter extends BaseGroupAdapter<LikeReceive> {

    public LikeListAdapter(Context context) {
        // The base inflates this layout for each new row.
        super(context, R.layout.cmy_like_list_item);
    }

    public List<LikeReceive> getData() {
        return getItems();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base returns a row, recycled or new, before the fields are filled.
        convertView = super.getView(position, convertView, parent);
        LikeReceive like = getItem(position);
        // Example: type "COMMENT" with a comment is on a comment; any type with a null comment is
        // treated as on a status, so getComment() below is never read when it is null.
        boolean onStatus = "STATUS".equals(like.getType()) || like.getComment() == null;
        String name = like.getUser() == null ? "" : like.getUser().getScreenName();
        ((TextView) convertView.findViewById(R.id.like_user_name)).setText(name);
        ((TextView) convertView.findViewById(R.id.like_action)).setText(
                onStatus ? R.string.like_my_status : R.string.like_my_comment);
        ((TextView) convertView.findViewById(R.id.like_created_at)).setText(DateUtils.formatDate(like.getCreatedAt()));
        // A status-like with no status shows an empty target line.
        String liked = onStatus
                ? (like.getStatus() == null ? "" : like.getStatus().getDescription())
                : like.getComment().getText();
        ((TextView) convertView.findViewById(R.id.like_target)).setText(liked);
        return convertView;
    }
}

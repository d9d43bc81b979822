/*
 * Lists statuses as topic rows with a title, a thumbnail, a comment count and an author name. The
 * base adapter is given the row layout and supplies the row view. getView attaches a
 * TopicViewHolder to that view on first use and binds the status. A drawable resolved once from
 * the theme in the constructor serves as the thumbnail placeholder and failure image.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.model.Status;

public class TodayTopicListAdapter extends BaseGroupAdapter<Status> {

    private Drawable defaultImage;

    public TodayTopicListAdapter(Context context) {
        super(context, R.layout.cmy_list_item_today_topic);
        // Resolves attr_image_no_content from the current theme. The TypedArray is recycled right
        // after the resource id is read, as Android requires.
        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[] {
                R.attr.attr_image_no_content
        });
        int attributeResourceId = a.getResourceId(0, 0);
        a.recycle();
        defaultImage = getContext().getResources().getDrawable(attributeResourceId);
    }

    static class TopicViewHolder {
        TextView username;
        NetImageView image;
        TextView title;
        TextView commentCount;
    }


    @Override
    public Status getItem(int i) {
        // Only forwards to the base class, with the return type narrowed to Status.
        return super.getItem(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Status status = (Status) getItem(position);

        View view = super.getView(position, convertView, parent);

        TopicViewHolder holder;
        // A null tag marks a row view that has not yet been given a holder.
        if (view.getTag() == null) {
            holder = new TopicViewHolder();
            holder.username = (TextView) view.findViewById(R.id.username);
            holder.image = (NetImageView) view.findViewById(R.id.status_image);
            holder.title = (TextView) view.findViewById(R.id.status_title);
            holder.commentCount = (TextView) view.findViewById(R.id.comment_count);
            view.setTag(holder);
        } else {
            holder = (TopicViewHolder) view.getTag();
        }

        Spanned title = null;
        // The topic title is preferred, then the status title, each parsed as HTML. If both are
        // empty, the title text is cleared with null.
        if (!TextUtils.isEmpty(status.getTopicTitle())) {
            title = Html.fromHtml(status.getTopicTitle());
        } else if (!TextUtils.isEmpty(status.getTitle())) {
            title = Html.fromHtml(status.getTitle());
        }

        holder.title.setText(title);


        // With a thumbnail URL, the placeholder and failure images are set before loading. Without
        // one, any pending load is cancelled and the image is cleared, so a recycled row does not
        // keep its previous picture.
        if (status.getTopicPicThumbnail() != null
                && !TextUtils.isEmpty(status.getTopicPicThumbnail())) {


            holder.image.setFailImage(defaultImage);
            holder.image.setPlaceHolderImage(defaultImage);
            holder.image.setImageUrl(status.getTopicPicThumbnail());
        } else {
            holder.image.cancel();
            holder.image.setImageDrawable(null);
        }
        holder.commentCount
                .setText(getContext().getString(R.string.comment_count, status.getCommentsCount() + ""));
        // getUser() is dereferenced without a check, so every status in this list is expected to
        // have a user.
        holder.username.setText(status.getUser().getScreenName());

        return view;
    }
}

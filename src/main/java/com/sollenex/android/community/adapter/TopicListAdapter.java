/*
 * Lists topics as rows with an image, a tag name, a post count, and either an add button for new
 * topics or a detail link for existing ones. The base adapter supplies the row view from the given
 * layout. getView attaches a TopicListViewHolder on first use and rebinds it on every call. The
 * name is highlighted only when the enabled flag is set and the keyword is non-null. Neither
 * setter refreshes rows already on screen.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.TopicWordActivity;
import com.sollenex.android.community.model.Topic;

import java.util.Locale;

public class TopicListAdapter extends BaseGroupAdapter<Topic> {

    private Context context;

    private boolean highlightEnabled;
    private String highlightKeyword;

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void setHighlightKeyword(String highlightKeyword) {
        this.highlightKeyword = highlightKeyword;
    }

    /**
     * Lets callers supply another row layout, provided it contains the same view ids looked up in
     * getView.
     */
    public TopicListAdapter(Context context, int layoutId) {
        super(context, layoutId);
        this.context = context;
    }

    public TopicListAdapter(Context context) {
        this(context, R.layout.cmy_list_item_topic);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        TopicListViewHolder holder;
        if (view.getTag() == null) {
            holder = new TopicListViewHolder();
            holder.image = (NetImageView) view.findViewById(R.id.topic_image);
            holder.name = (TextView) view.findViewById(R.id.topic_name);
            holder.statusCount = (TextView) view.findViewById(R.id.status_count);
            holder.detail = (TextView) view.findViewById(R.id.topic_detail);
            holder.addButton = (TextView) view.findViewById(R.id.topic_add);
            holder.description = (TextView) view.findViewById(R.id.topic_description);
            view.setTag(holder);
        } else {
            holder = (TopicListViewHolder) view.getTag();
        }

        final Topic topic = (Topic) getItem(position);
        if (!TextUtils.isEmpty(topic.getImageUrl())) {
            // The image is sized from the view's measured dimensions. Without a URL, the default
            // round topic avatar is loaded at the same size.
            holder.image.loadImage(topic.getImageUrl(), holder.image.getMeasuredWidth(), holder.image.getMeasuredHeight());
        } else {
            holder.image.loadDrawableRes(R.drawable.default_topic_avatar_round,
                    holder.image.getMeasuredWidth(), holder.image.getMeasuredHeight());
        }

        // strip the surrounding '#' from the topic tag
        String tag = topic.getTag().replaceAll("^#(.+)#$", "$1");
        if (highlightEnabled && highlightKeyword != null) {
            holder.name.setText(DisplayUtils.highlightKeyword(tag, highlightKeyword));
        } else {
            holder.name.setText(tag);
        }

        // A new topic shows only the add button, with the detail link, the count and the
        // description hidden.
        if (topic.isNew()) {
            holder.statusCount.setVisibility(View.GONE);
            holder.addButton.setVisibility(View.VISIBLE);
            holder.detail.setVisibility(View.GONE);
            holder.description.setVisibility(View.GONE);
        } else {
            holder.addButton.setVisibility(View.GONE);
            holder.detail.setVisibility(View.VISIBLE);
            // The listener is set again on every bind, so it always captures this row's current
            // topic. It passes the full tag, '#' marks included, rather than the stripped name.
            holder.detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TopicWordActivity.class);
                    intent.putExtra("extra_tag", topic.getTag());
                    context.startActivity(intent);

                    TrackEvent event = new TrackEvent(3600, 2);
                    event.addProperty("topic_name", topic.getTag());
                    EventTracker.track(event);
                }
            });
            holder.statusCount.setVisibility(View.VISIBLE);
            // A count of 12 shows "12" followed by a fixed suffix.
            holder.statusCount.setText(String.format(Locale.CHINA, "%d帖子", topic.getStatusCount()));
        }

        return view;
    }

    static class TopicListViewHolder {
        NetImageView image;
        TextView name;
        TextView statusCount;
        TextView detail;
        TextView addButton;
        TextView description;
    }
}

/*
 * Shows recommended topics as TextViews made in code, one per topic, each with its title between
 * "#" signs and, below it, the read count when there is one. The constructor copies the given
 * items once. A tap routes to the topic's target when the target is not empty, and does nothing
 * otherwise.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.community.model.TopicRecommend;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended topics in two columns: "#title#" and how many read it; a tap opens the topic.
 */
public class TopicRecommendAdapter extends RecyclerView.Adapter<TopicRecommendAdapter.ViewHolder> {

    private final Context context;
    private final List<TopicRecommend> topics = new ArrayList<>();

    public TopicRecommendAdapter(Context context, List<TopicRecommend> topics) {
        this.context = context;
        if (topics != null) {
            this.topics.addAll(topics);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        // Two lines hold the title and the read count; a title that wraps pushes the count past
        // the limit, and the end is cut with an ellipsis.
        view.setMaxLines(2);
        view.setEllipsize(TextUtils.TruncateAt.END);
        int pad = DisplayUtils.dipToPx(context, 8);
        view.setPadding(pad, pad, pad, pad);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        TopicRecommend topic = topics.get(position);
        // A count of 1200 gives "#Title#\n1200阅读"; a count of zero or below adds nothing, so the
        // cell is a single line.
        String reads = topic.getReadCount() > 0 ? "\n" + topic.getReadCount() + "阅读" : "";
        holder.title.setText("#" + topic.getTitle() + "#" + reads);
        holder.title.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(topic.getTarget())) {
                UrlRouter.route(topic.getTarget(), context);
            }
        });
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(TextView itemView) {
            super(itemView);
            title = itemView;
        }
    }
}

/*
 * Lists SimpleTopic titles in a RecyclerView, one simple_list_item_1 row each. Tapping a row hands
 * that topic's url to UrlRouter.route. setTopics replaces the list and rebinds everything.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.tactic.model.SimpleTopic;

import java.util.ArrayList;
import java.util.List;

/**
 * The quote center's topics, one title a row; a tap opens the topic's page.
 */
public class QuotesTopicRecyclerAdapter extends RecyclerView.Adapter<QuotesTopicRecyclerAdapter.ViewHolder> {

    private final Context context;
    /**
     * The list is empty at first, so nothing shows until setTopics is called. setTopics keeps the
     * given list itself, which must not be null because getItemCount reads its size.
     */
    private List<SimpleTopic> topics = new ArrayList<>();

    public QuotesTopicRecyclerAdapter(Context context) {
        this.context = context;
    }

    public void setTopics(List<SimpleTopic> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SimpleTopic topic = topics.get(position);
        holder.title.setText(topic.getTitle());
        // The listener is set on every bind, so a recycled row routes to the topic now bound to
        // it, not the one bound before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.route(topic.getUrl(), context);
            }
        });
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            // text1 is the TextView inside android.R.layout.simple_list_item_1.
            title = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}

/*
 * Lays out hot topics as fixed-width, two-line text cells for a horizontal RecyclerView. A tap
 * routes the topic's target through UrlRouter and always sends a tracking event with the cell's
 * position.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.community.model.HotSpot;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot topics of the public timeline in a horizontal row; a tap opens the topic's link.
 */
public class HotSpotAdapter extends RecyclerView.Adapter<HotSpotAdapter.ViewHolder> {

    private final Context context;
    /**
     * The adapter's own list; setData refills it, so the caller's list is copied rather than kept.
     */
    private final List<HotSpot> items = new ArrayList<>();

    public HotSpotAdapter(Context context, List<HotSpot> items) {
        this.context = context;
        // Fills the list through the same path as later updates, so null gives an empty row.
        setData(items);
    }

    public void setData(List<HotSpot> data) {
        // Clearing first makes each call a full replacement rather than an append.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        int pad = DisplayUtils.dipToPx(context, 10);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setMaxLines(2);
        view.setEllipsize(TextUtils.TruncateAt.END);
        // Every cell is 150dp wide; titles longer than two lines end in an ellipsis.
        view.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtils.dipToPx(context, 150), ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HotSpot spot = items.get(position);
        holder.title.setText(spot.getTitle());
        holder.title.setOnClickListener(v -> {
            // A topic with an empty target opens nothing but is still tracked below.
            if (!TextUtils.isEmpty(spot.getTarget())) {
                UrlRouter.route(spot.getTarget(), context);
            }
            TrackEvent event = new TrackEvent(1100, 11);
            // The position is the one captured when the cell was bound.
            event.addProperty("pos", String.valueOf(position));
            EventTracker.track(event);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(TextView itemView) {
            super(itemView);
            title = itemView;
        }
    }
}

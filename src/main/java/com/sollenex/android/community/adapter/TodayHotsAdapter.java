/*
 * Shows a fixed list of hot searches, each as a single-line TextView built in code rather than
 * inflated, with its rank from 1 in front of its title. The constructor copies the given items
 * once. onCreateViewHolder sizes each cell from the screen width and the compact flag.
 * onBindViewHolder sets the text, the font size for fontLevel, and a tap handler that routes to
 * the item's URL and records a tracking event.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.model.SearchTodayHots;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * "Today everyone talks about": numbered hot searches in a horizontal grid; a tap opens the
 * search's link. The compact style draws narrower cells.
 */
public class TodayHotsAdapter extends RecyclerView.Adapter<TodayHotsAdapter.ViewHolder> {

    private final Context context;
    /**
     * The adapter's own list, filled once in the constructor; a null argument leaves it empty, so
     * getItemCount returns 0.
     */
    private final List<SearchTodayHots> hots = new ArrayList<>();
    private final boolean compact;
    private final int fontLevel;

    public TodayHotsAdapter(Context context, List<SearchTodayHots> hots, boolean compact, int fontLevel) {
        this.context = context;
        this.compact = compact;
        this.fontLevel = fontLevel;
        if (hots != null) {
            this.hots.addAll(hots);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int pad = DisplayUtils.dipToPx(context, compact ? 8 : 12);
        view.setPadding(pad, pad / 2, pad, pad / 2);
        // Each cell is a fixed share of the screen width: on a 1080 px screen it is 864 px wide,
        // or 648 px when compact.
        int width = (int) (DisplayUtils.getScreenWidth(context) * (compact ? 0.6 : 0.8));
        view.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SearchTodayHots hot = hots.get(position);
        // Position 0 with the title "A" reads "1  A", so the rank follows list order.
        holder.title.setText((position + 1) + "  " + hot.getTitle());
        holder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontSizeUtil.getDescTextSize(fontLevel));
        holder.title.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(hot.getTargetUrl())) {
                UrlRouter.route(hot.getTargetUrl(), context);
            }
            // The event is recorded on every tap, also when the item has no URL and nothing opens;
            // "pos" is zero-based.
            TrackEvent event = new TrackEvent(1100, 68);
            event.addProperty("pos", String.valueOf(position));
            EventTracker.track(event);
        });
    }

    @Override
    public int getItemCount() {
        return hots.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(TextView itemView) {
            super(itemView);
            title = itemView;
        }
    }
}

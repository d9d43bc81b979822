/*
 * Shows hot tags as centred single-line cells that fill their grid column. A tap hands the tag to
 * the owning PublicTimelineBaseFragment, which decides what the page shows. The tag list is copied
 * once in the constructor and has no setter, so a new set of tags needs a new adapter.
 */
package com.sollenex.android.community.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.community.model.HotTag;
import com.sollenex.android.publictimeline.core.PublicTimelineBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The hot tags of the public timeline in a grid; a tap makes the page show that tag's statuses.
 */
public class HotTagAdapter extends RecyclerView.Adapter<HotTagAdapter.ViewHolder> {

    private final PublicTimelineBaseFragment fragment;
    private final List<HotTag> tags = new ArrayList<>();

    public HotTagAdapter(PublicTimelineBaseFragment fragment, List<HotTag> tags) {
        this.fragment = fragment;
        // A null list leaves the grid empty, and later changes to the caller's list do not reach
        // the adapter.
        if (tags != null) {
            this.tags.addAll(tags);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setSingleLine(true);
        int pad = DisplayUtils.dipToPx(parent.getContext(), 6);
        view.setPadding(pad, pad, pad, pad);
        // MATCH_PARENT width makes each cell as wide as its grid column.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HotTag tag = tags.get(position);
        holder.name.setText(tag.getName());
        // The tag is captured at bind time, so a recycled cell always reports the tag it currently
        // shows.
        holder.name.setOnClickListener(v -> fragment.onHotTagSelected(tag));
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(TextView itemView) {
            super(itemView);
            name = itemView;
        }
    }
}

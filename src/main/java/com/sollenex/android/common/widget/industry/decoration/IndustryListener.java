package com.sollenex.android.common.widget.industry.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * The adapter side of {@link IndustryItemDecoration}: the rows' group ids and their headers.
 */
public interface IndustryListener {

    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    /** The group of the row at the adapter position; a negative id has no header. */
    long getHeaderId(int position);
}

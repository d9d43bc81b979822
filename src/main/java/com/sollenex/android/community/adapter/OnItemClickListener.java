package com.sollenex.android.community.adapter;

/**
 * Told which row of a list was acted on.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}

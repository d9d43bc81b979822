/*
 * Callback that receives the position of a clicked item.
 */
package com.sollenex.android.common.widget.banner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}

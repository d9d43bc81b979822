package com.sollenex.android.stock.view.tableview.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sollenex.android.stock.view.tableview.adapter.recyclerview.holder.AbstractViewHolder;

/**
 * A list of the table (the column headers, the row headers, the rows, or the cells of one row).
 * The list the user touches drives the others: it "scrolls others" until it comes to rest.
 */
public class CellRecyclerView extends RecyclerView {
    private boolean scrollOthers;

    public CellRecyclerView(Context context) {
        this(context, null);
    }

    public CellRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHasFixedSize(false);
        setNestedScrollingEnabled(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            scrollOthers = true;
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            scrollOthers = false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewHolder holder = getChildViewHolder(child);
            if (holder instanceof AbstractViewHolder) {
                ((AbstractViewHolder) holder).onStateChanged(state);
            }
        }
    }

    /** True while this list is the one the user scrolls, so the others follow it. */
    public boolean isScrollOthers() {
        return scrollOthers;
    }
}

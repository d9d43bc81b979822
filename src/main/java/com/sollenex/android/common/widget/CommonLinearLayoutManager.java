package com.sollenex.android.common.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A linear layout manager for lists whose rows change while they are laid out (quote lists that
 * refresh by the second): a layout pass that finds the adapter out of step with the laid-out rows
 * is dropped instead of crashing, and the next pass lays the rows out again. No predictive item
 * animations, which rely on the two being in step.
 */
public class CommonLinearLayoutManager extends LinearLayoutManager {

    public CommonLinearLayoutManager(Context context) {
        super(context);
    }

    public CommonLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The adapter changed under the layout; requestLayout below runs a fresh pass.
            requestLayout();
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}

/*
 * A LinearLayoutManager that also serves a custom scroll bar as IListScrollView. It estimates the
 * list's total range and current offset by treating every item as the fixed itemHeight given at
 * construction. Once setRecyclerView has registered its listener, it wakes the attached
 * IScrollBarAdapter on each scroll event. Smooth scrolls go through NoSnapSmoothScroller, which
 * aligns the target item with the list's start. setRecyclerView must be called before
 * getListRange, which reads the stored RecyclerView.
 */
package com.sollenex.android.community.status.comment.inner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollenex.android.community.status.scrollbar.IScrollBar.IListScrollView;
import com.sollenex.android.community.status.scrollbar.IScrollBar.IScrollBarAdapter;

import org.jetbrains.annotations.NotNull;

public class SmoothScrollLayoutManager extends LinearLayoutManager implements IListScrollView {

    /**
     * Fixed per-item height used for every range and offset estimate.
     */
    private int itemHeight;
    private RecyclerView recyclerView;
    private IScrollBarAdapter callback;

    public SmoothScrollLayoutManager(Context context, int itemHeight) {
        super(context);
        this.itemHeight = itemHeight;
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Both state changes and scroll offsets wake the scroll bar; each call to setRecyclerView
        // adds another listener.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (callback != null) {
                    callback.awakenScrollBars();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (callback != null) {
                    callback.awakenScrollBars();
                }
            }
        });
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller =
                new NoSnapSmoothScroller(recyclerView.getContext());
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }

    @Override
    public int getListRange() {
        // When every item is fully visible, the range is the view's measured height. Otherwise it
        // is estimated, so 11 items with itemHeight 100 give 1000.
        if (findFirstCompletelyVisibleItemPosition() == 0 && findLastCompletelyVisibleItemPosition() == getItemCount() - 1) {
            return recyclerView.getMeasuredHeight();
        } else {
            return Math.max((getItemCount() - 1) * itemHeight, 0);
        }
    }

    @Override
    public int getListOffset() {
        final int childCount = getChildCount();
        if (childCount <= 0) {
            return 0;
        }
        // Scrolled to the very end without the first item fully visible, the offset equals the
        // estimated range, so the bar sits at its end.
        if (findFirstCompletelyVisibleItemPosition() != 0 && findLastCompletelyVisibleItemPosition() == (getItemCount() - 1)) {
            return Math.max((getItemCount() - 1) * itemHeight, 0);
        } else {
            int firstVisiblePosition = findFirstVisibleItemPosition();

            if (firstVisiblePosition == -1) {
                return 0;
            } else {
                View child = findViewByPosition(firstVisiblePosition);
                if (child == null) {
                    return 0;
                }
                int top = getDecoratedTop(child);
                // This holds the child's decorated height, not its bottom edge. Scaling top by
                // itemHeight over that height maps the child's real scroll onto the fixed item
                // height: top -60, height 300 and itemHeight 100 give 20, so first position 3
                // reports 320.
                int bottom = getDecoratedMeasuredHeight(child);

                int scrolledY = 0;

                if (bottom > 0) {
                    scrolledY = Math.abs(itemHeight * top / bottom);
                }
                // If scrolledY is not 0, the first visible item is partly scrolled out,
                // so that part is added to the offset.
                if (scrolledY == 0 && firstVisiblePosition > 0) {
                    return firstVisiblePosition * itemHeight;
                } else {
                    return firstVisiblePosition * itemHeight + scrolledY;
                }
            }
        }
    }

    @Override
    public void attachAdapter(@NotNull IScrollBarAdapter callback) {
        this.callback = callback;
    }

    public class NoSnapSmoothScroller extends LinearSmoothScroller {
        NoSnapSmoothScroller(Context context) {
            super(context);
        }

        @Override
        protected int getHorizontalSnapPreference() {
            return SNAP_TO_START;
        }

        @Override
        protected int getVerticalSnapPreference() {
            return SNAP_TO_START;
        }
    }
}

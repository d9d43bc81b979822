/*
 * Extends a linear layout manager to report a pixel scroll offset and a range of visible data rows
 * below a header. Each finished layout records child heights by position.
 * computeVerticalScrollOffset adds the heights above the first visible item to how far that item
 * is scrolled off the top. updateOffsetRange combines this with the adapter's header to set the
 * two positions returned by the getters.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sollenex.android.common.widget.CommonLinearLayoutManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 可以获取偏移坐标位置
 */
public class OffsetLinearLayoutManager extends CommonLinearLayoutManager {
    private int firstOffsetPosition = 0;

    private int lastOffsetPosition = 0;

    /**
     * Heights keyed by adapter position, as the completed layouts found them. Entries are
     * overwritten but never removed.
     */
    private Map<Integer, Integer> childHeights = new HashMap<>();

    public OffsetLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);

        // Runs after super so that positions and heights are final; rows that were never laid out
        // have no entry.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);

            childHeights.put(getPosition(view), view.getHeight());
        }
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }

        // E.g. heights 100, 200 and 150 for items 0 to 2, with item 3 at y = -40, give 40 + 450 =
        // 490; unrecorded items count as 0, and a missing view throws and returns 0.
        try {
            int firstVisibleItemPosition = findFirstVisibleItemPosition();
            int scrollOffset = -(int) findViewByPosition(firstVisibleItemPosition).getY();

            for (int i = 0; i < firstVisibleItemPosition; i++) {
                scrollOffset += childHeights.get(i) == null ? 0 : childHeights.get(i);
            }

            return scrollOffset;
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * 当前第一个可见项
     */
    public int getFirstOffsetPosition() {
        return firstOffsetPosition;
    }

    /**
     * 当前最后可见项
     */
    public int getLastOffsetPosition() {
        return lastOffsetPosition;
    }

    /**
     * 更新当前可见项的起始和结束位置
     */
    public void updateOffsetRange(final StockDetailChangesAdapter baseAdapter, int scrollOffset) {
        if (baseAdapter == null) {
            return;
        }

        int headerCount = baseAdapter.getHeaderLayoutCount();

        firstOffsetPosition = findFirstVisibleItemPosition();

        // This turns the position into a data-row index; a negative result means the header is
        // still on screen.
        firstOffsetPosition -= baseAdapter.getHeaderLayoutCount();

        if (firstOffsetPosition < 0) {
            int headerHeight = baseAdapter.getHeaderLayout().getMeasuredHeight();

            // Passing null works because the override above never reads state.
            int sumHeight = computeVerticalScrollOffset(null);

            // diff is scrollOffset minus the part of the header still visible.
            int diff = scrollOffset - (headerHeight - sumHeight);

            int lastPosition = 0;

            firstOffsetPosition = 0;

            if (diff > 0) {
                // The header is item 0, so data row k is item headerCount + k. The range ends at
                // the last row whose height is known when the rows don't fill diff.
                while (diff > 0 && childHeights.containsKey(firstOffsetPosition + headerCount + lastPosition)) {
                    diff -= childHeights.get(firstOffsetPosition + headerCount + lastPosition);
                    lastPosition++;
                }

                // The end is one past the last counted row, e.g. a diff of 600 with rows of 250 px
                // gives 3.
                lastOffsetPosition = firstOffsetPosition + lastPosition;
            } else {
                firstOffsetPosition = 0;
                lastOffsetPosition = 0;
            }
        } else {
            // Both ends are adapter positions taken straight from the layout manager, and the end
            // is one past the last visible item.
            firstOffsetPosition = findFirstVisibleItemPosition();

            lastOffsetPosition = findLastVisibleItemPosition() + 1;
        }
    }

    /**
     * Returning false turns off predictive item animations for this layout manager.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}

/*
 * Snaps a RecyclerView so the item nearest its start lines up with the padded start edge,
 * extending PagerSnapHelper for linear and grid layouts. findSnapViewForHelper keeps the first
 * visible item while at least half of it shows, otherwise takes the next one, and returns no view
 * once the last item is completely visible. calculateDistanceToFinalSnap measures how far that
 * view's start lies from the padded start. findTargetSnapPosition moves a forward fling one row
 * on, where a row is the grid's span count. Orientation helpers come from the nullable fields, or
 * are built from the layout manager on each call.
 */
package com.sollenex.android.publictimeline.ui.holder

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View

class GridSnapHelper : PagerSnapHelper() {
    private var verticalHelper: OrientationHelper? = null
    private var horizontalHelper: OrientationHelper? = null

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        // Holds the x and y distances in pixels; an axis the layout cannot scroll stays 0.
        val out = intArrayOf(0, 0)
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager))
        } else {
            out[0] = 0
        }

        if (layoutManager.canScrollVertically()) {
            out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager))
        } else {
            out[1] = 0
        }

        return out
    }

    private fun distanceToStart(targetView: View, helper: OrientationHelper): Int {
        // Positive when the view starts after the padded start. For example, decorated start 120
        // with start padding 16 gives 104, and scrolling by 104 brings the view flush.
        return helper.getDecoratedStart(targetView) - helper.startAfterPadding
    }

    private fun getHorizontalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        // Falls back to a new helper built from this layout manager when the field is null.
        return horizontalHelper ?: OrientationHelper.createHorizontalHelper(layoutManager)
    }

    private fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        return verticalHelper ?: OrientationHelper.createVerticalHelper(layoutManager)
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
        // GridLayoutManager extends LinearLayoutManager, so grids also take the custom start-based
        // search here. Other managers use PagerSnapHelper's own search.
        if (layoutManager is LinearLayoutManager) {
            return if (layoutManager.canScrollHorizontally()) {
                findSnapViewForHelper(layoutManager, getHorizontalHelper(layoutManager))
            } else {
                findSnapViewForHelper(layoutManager, getVerticalHelper(layoutManager))

            }
        }

        return super.findSnapView(layoutManager)
    }

    private fun findSnapViewForHelper(layoutManager: RecyclerView.LayoutManager, helper: OrientationHelper): View? {
        if (layoutManager !is LinearLayoutManager) {
            return super.findSnapView(layoutManager)
        }
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        var lastItem = false
        // When the last item is completely visible the list is at its end, and returning null
        // leaves it where it stopped instead of snapping back.
        if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.itemCount - 1) {
            lastItem = true
        }

        if (firstVisibleItemPosition == RecyclerView.NO_POSITION || lastItem) {
            return null
        }

        val firstChild = layoutManager.findViewByPosition(firstVisibleItemPosition)

        // The first item stays the target while at least half of it is still on screen. For width
        // 200, a decorated end of 120 (≥ 100) keeps it, and an end of 80 moves to the next item.
        // The end > 0 test rejects an item already scrolled fully off.
        if (helper.getDecoratedEnd(firstChild) >= helper.getDecoratedMeasurement(firstChild) / 2
                && helper.getDecoratedEnd(firstChild) > 0) {
            return firstChild
        } else {
            // Otherwise the target is the next adapter position, which findViewByPosition returns
            // as null if that view is not laid out.
            return if (layoutManager.findLastCompletelyVisibleItemPosition() != layoutManager.itemCount - 1) {
                layoutManager.findViewByPosition(firstVisibleItemPosition + 1)
            } else {
                null
            }
        }
    }

    /**
     * Returns the position to fling to: the current snap item, moved one row further for a forward
     * fling, or unchanged for a backward one.
     */
    override fun findTargetSnapPosition(layoutManager: RecyclerView.LayoutManager, velocityX: Int, velocityY: Int): Int {
        val itemCount = layoutManager.itemCount
        if (itemCount == 0) {
            return RecyclerView.NO_POSITION
        }

        var currentView: View? = null
        if (layoutManager.canScrollHorizontally()) {
            currentView = findSnapViewForHelper(layoutManager, getHorizontalHelper(layoutManager))
        } else if (layoutManager.canScrollVertically()) {
            currentView = findSnapViewForHelper(layoutManager, getVerticalHelper(layoutManager))
        }

        // No snap view means the list is at its end or nothing is laid out, so there is no fling
        // target.
        if (currentView == null) {
            return RecyclerView.NO_POSITION
        }

        // deltaJumps sign comes from the velocity which may
        // not match the order of children in the LayoutManager.
        // To overcome this, we ask for a vector from the LayoutManager
        // to get the direction.
        var currentPosition = layoutManager.getPosition(currentView)
        if (currentPosition == RecyclerView.NO_POSITION) {
            return RecyclerView.NO_POSITION
        }

        // Forward means positive velocity on the scrolling axis, so zero velocity counts as
        // backward.
        val forwardDirection = if (layoutManager.canScrollHorizontally()) velocityX > 0 else velocityY > 0

        // Span count of the grid, 1 for other layouts
        val currentRowSpan = if (layoutManager is GridLayoutManager) (layoutManager as GridLayoutManager).spanCount else 1

        var reverseScroll = false
        if (layoutManager is RecyclerView.SmoothScroller.ScrollVectorProvider) {
            // The vector toward the last item points negative when the layout is
            // reversed.
            val vectorForEnd = layoutManager.computeScrollVectorForPosition(itemCount - 1)
            if (vectorForEnd != null) {
                reverseScroll = vectorForEnd.x < 0f || vectorForEnd.y < 0f
            }
        }

        // With span 4 and current position 8, a forward fling gives 12 normally and 4 in a
        // reversed layout, while a backward fling keeps 8.
        if (reverseScroll) {
            if (forwardDirection) {
                currentPosition -= currentRowSpan
            }
        } else {
            if (forwardDirection) {
                currentPosition += currentRowSpan
            }
        }

        return currentPosition
    }
}

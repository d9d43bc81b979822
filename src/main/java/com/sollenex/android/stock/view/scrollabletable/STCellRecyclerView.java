/*
 * RecyclerView that intercepts a touch only once the active pointer has moved past the touch slop
 * along an axis its layout manager can scroll, so a child scrolling on the other axis keeps those
 * gestures. Down and pointer-down events record the pointer id and start point, and move events
 * then measure against them.
 */
package com.sollenex.android.stock.view.scrollabletable;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class STCellRecyclerView extends RecyclerView {
    private int activePointerId = -1;
    /**
     * Kept in step with the slop constant passed to the base class, so the local check uses a
     * matching threshold.
     */
    private int touchSlop;
    private int initialX;
    private int initialY;

    public STCellRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public STCellRecyclerView(Context context) {
        this(context, null);
    }

    public STCellRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;
            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;
            // Unknown constants leave the previous slop in place.
            default:
                break;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        final int action = MotionEventCompat.getActionMasked(e);
        final int actionIndex = MotionEventCompat.getActionIndex(e);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(e, 0);
                // Adding 0.5 before the cast rounds non-negative coordinates to the nearest pixel.
                initialX = (int) (e.getX() + 0.5f);
                initialY = (int) (e.getY() + 0.5f);
                return super.onInterceptTouchEvent(e);

            case MotionEventCompat.ACTION_POINTER_DOWN: {
                activePointerId = MotionEventCompat.getPointerId(e, actionIndex);
                initialX = (int) (MotionEventCompat.getX(e, actionIndex) + 0.5f);
                initialY = (int) (MotionEventCompat.getY(e, actionIndex) + 0.5f);
                return super.onInterceptTouchEvent(e);
            }

            case MotionEvent.ACTION_MOVE: {
                final int index = MotionEventCompat.findPointerIndex(e, activePointerId);
                // A negative index means the recorded pointer is not in this event, so nothing is
                // intercepted.
                if (index < 0) {
                    return false;
                }

                final int x = (int) (MotionEventCompat.getX(e, index) + 0.5f);
                final int y = (int) (MotionEventCompat.getY(e, index) + 0.5f);
                if (getScrollState() != SCROLL_STATE_DRAGGING) {

                    final int dx = x - initialX;
                    final int dy = y - initialY;
                    boolean startScroll = false;
                    boolean canScrollHorizontally = getLayoutManager().canScrollHorizontally();
                    boolean canScrollVertically = getLayoutManager().canScrollVertically();
                    // Example with a slop of 8 on a horizontal-only list: dx 10 and dy 12 pass the
                    // slop, but dy dominates and vertical scrolling is off, so there is no
                    // intercept and the move stays with the children. With dy 5 it intercepts.
                    // When both axes scroll, passing the slop on either axis is enough.
                    if (canScrollHorizontally && Math.abs(dx) > touchSlop && (Math.abs(dx) >= Math.abs(dy) || canScrollVertically)) {
                        startScroll = true;
                    }
                    if (canScrollVertically && Math.abs(dy) > touchSlop && (Math.abs(dy) >= Math.abs(dx) || canScrollHorizontally)) {
                        startScroll = true;
                    }
                    // The base class only gets to decide when a scroll should start; once
                    // dragging, it handles the event directly.
                    return startScroll &&  super.onInterceptTouchEvent(e);
                }
                return super.onInterceptTouchEvent(e);
            }

        }

        return super.onInterceptTouchEvent(e);
    }
}

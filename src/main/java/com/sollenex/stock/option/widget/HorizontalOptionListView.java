/*
 * A ListView whose rows and a separate header row scroll sideways together while the list itself
 * scrolls vertically. dispatchTouchEvent sends mostly horizontal moves to a GestureDetector
 * instead of the list. Its onScroll clamps each step, adds it to the shared scrollOffset and
 * scrolls every visible row's scroll area along with fixedColumn. Its onFling starts a Scroller,
 * which FlingRunnable steps from computeScroll and by reposting itself. fixedColumn and
 * setScrollLimitedWidth must be set before horizontal scrolling, since onScroll reads both.
 */
package com.sollenex.stock.option.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.sollenex.temp.R;

import java.lang.reflect.Field;

public class HorizontalOptionListView extends ListView {
    /**
     * Horizontal offset shared by all rows, in pixels. Rows are scrolled to this absolute value,
     * which drag steps and fling frames both write.
     */
    private int scrollOffset = 0;
    private int scrollLimitedWidth;
    private int cachedScreenWidth;
    private GestureDetector gestureDetector;
    private float downX;
    private float downY;
    private float deltaX;
    private float deltaY;
    public LinearLayout fixedColumn;
    private int fixedFirstColumnWidth;
    private OnHorizontalScrollChangedListener horizontalScrollListener;
    private Scroller scroller;
    private FlingRunnable flingRunnable;
    private int minFlingVelocity;

    public HorizontalOptionListView(@NonNull Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public HorizontalOptionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public HorizontalOptionListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * Runs on each draw pass, so a running fling advances here as well as through the runnable's
     * own posts. Once the scroller finishes, the runnable returns at once.
     */
    @Override
    public void computeScroll() {
        if (flingRunnable != null) {
            flingRunnable.run();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {

            // Stops a running fling so that a touch freezes the columns. The detector also gets
            // the down event, which it needs before it reports scrolls or flings for this gesture.
            case MotionEvent.ACTION_DOWN:
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                gestureDetector.onTouchEvent(ev);
                downX = ev.getX();
                downY = ev.getY();
                deltaX = 0;
                deltaY = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                deltaX = ev.getX() - downX;
                deltaY = ev.getY() - downY;

                // A move that is more horizontal than vertical never reaches the list, so the list
                // does not scroll. Down at (100, 200) and a move to (110, 203) gives 10 against 3;
                // that is past 4 pixels, so the long press is cancelled.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    if (Math.abs(deltaX) > 4) {
                        cancelLongPressState();
                    }
                    return gestureDetector.onTouchEvent(ev);
                }
                return super.dispatchTouchEvent(ev);

            case MotionEvent.ACTION_UP:
                // The deltas are measured from the down point. With no move both are 0, so the up
                // event reaches the list as a tap; after a horizontal drag only the detector sees
                // it.
                if (Math.abs(deltaX) > Math.abs(deltaY)) {
                    return gestureDetector.onTouchEvent(ev);
                }
                return super.dispatchTouchEvent(ev);

            case MotionEvent.ACTION_CANCEL:
                gestureDetector.onTouchEvent(ev);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Uses reflection on AbsListView's private fields to drop the pending long-press callback and
     * to rewrite the touch mode, then clears the selector's pressed look. An exception, such as
     * from getHandler returning null while the view is detached, ends the method silently.
     */
    private void cancelLongPressState() {
        try {
            Field[] mFileds = AbsListView.class.getDeclaredFields();
            for (int i = 0; i < mFileds.length; i++) {
                if (mFileds[i].getName().equals("mPendingCheckForLongPress")) {
                    mFileds[i].setAccessible(true);
                    Runnable runnable = (Runnable) mFileds[i].get(this);
                    getHandler().removeCallbacks(runnable);
                } else if (mFileds[i].getName().equals("mTouchMode")) {
                    mFileds[i].setAccessible(true);
                    // 3 is AbsListView's scrolling touch mode, so no item click follows
                    mFileds[i].set(this, 3);
                }
            }
            Drawable selector = getSelector();
            int[] emptyState = {0};
            selector.setState(emptyState);
        } catch (Exception e) {
        }
    }

    /**
     * An instance field initializer, so it is assigned right after super() returns and before each
     * constructor body passes it to the GestureDetector.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent e) {
            if (scroller != null && !scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                return true;
            } else {
                synchronized (HorizontalOptionListView.this) {
                    int delta = (int) distanceX;
                    int currentX = fixedColumn.getScrollX();
                    int limit = scrollLimitedWidth;
                    int targetX = currentX + delta;
                    // A step landing below 0 is dropped, not trimmed. A step past the right edge
                    // is cut to reach the edge exactly: with limit 1000, width 600, currentX 380
                    // and delta 50, 430 plus 600 exceeds 1000, so delta becomes 20.
                    if (targetX < 0) {
                        delta = 0;
                    }
                    if (targetX + getScreenWidth() > limit) {
                        delta = limit - getScreenWidth() - currentX;
                    }
                    if (limit == 0) {
                        delta = 0;
                    }
                    scrollOffset += delta;

                    final int childCount = HorizontalOptionListView.this.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        // Each row must be a ViewGroup whose child at index 1 is a ViewGroup. Only
                        // rows with id scroll_area_ll move, through their child at index 1. An
                        // absolute scrollTo also corrects recycled rows that carry an older
                        // offset.
                        ViewGroup item = ((ViewGroup) ((ViewGroup) HorizontalOptionListView.this.getChildAt(i)).getChildAt(1));
                        if (item != null && item.getId() == R.id.scroll_area_ll) {
                            View view = item.getChildAt(1);
                            if (view.getScrollX() != scrollOffset) {
                                view.scrollTo(scrollOffset, 0);
                            }
                        }
                    }
                    // The header moves by the clamped step, not to scrollOffset, so the two stay
                    // equal only while every change goes through here or FlingRunnable.
                    fixedColumn.scrollBy(delta, 0);

                    if (horizontalScrollListener != null) {
                        horizontalScrollListener.onScrolled(scrollOffset);
                    }

                }
                requestLayout();
                return true;
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityX) > minFlingVelocity) {
                // The fling starts at scrollOffset with negated velocity, matching onScroll's
                // sign, and is bounded between 0 and the limit minus the column width.
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, scrollLimitedWidth - getScreenWidth(), 0, 0);

            }
            return false;
        }
    };

    /**
     * Screen width minus the fixed first cell. The cell width comes from child 0 of list child 1's
     * second child, or from fixedFirstColumnWidth when no such row exists and fixedColumn is set.
     * A 1080-pixel screen with a 240-pixel cell gives 840; once nonzero, the value is reused.
     */
    public int getScreenWidth() {
        if (cachedScreenWidth == 0) {
            DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
            cachedScreenWidth = dm.widthPixels;
            View child = this.getChildAt(1);
            if (child != null) {
                ViewGroup item = ((ViewGroup) ((ViewGroup) this.getChildAt(1)).getChildAt(1));
                if (item != null && item.getChildAt(0) != null) {
                    View view = item.getChildAt(0);
                    cachedScreenWidth -= view.getMeasuredWidth();
                }
            } else {
                if (fixedColumn != null) {
                    cachedScreenWidth -= fixedFirstColumnWidth;
                }
            }
        }
        return cachedScreenWidth;
    }

    /**
     * Sends drags on the header into the same detector as the list, so both scroll together. It
     * attaches nothing unless fixedColumn is already assigned.
     */
    public void setupTouchListener() {
        if (fixedColumn != null) {
            fixedColumn.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setFixedFirstColumnWidth(int w) {
        fixedFirstColumnWidth = w;
    }

    /**
     * Right bound for horizontal scrolling, compared with position plus getScreenWidth. While it
     * is 0, onScroll moves nothing.
     */
    public void setScrollLimitedWidth(int w) {
        scrollLimitedWidth = w;
    }

    public void setOnHorizontalScrollChangedListener(OnHorizontalScrollChangedListener l) {
        horizontalScrollListener = l;
    }

    public interface OnHorizontalScrollChangedListener {
        void onScrolled(int scrollOffset);
    }

    private class FlingRunnable implements Runnable {
        @Override
        public void run() {
            if (scroller.isFinished()) {
                return;
            }
            // Advances the scroller to the current time and reports whether it is still moving.
            // The header follows only when at least one visible row has a scroll area.
            boolean more = scroller.computeScrollOffset();
            final int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                ViewGroup item = ((ViewGroup) ((ViewGroup) HorizontalOptionListView.this.getChildAt(i)).getChildAt(1));
                if (item != null && item.getId() == R.id.scroll_area_ll) {
                    View view = item.getChildAt(1);
                    if (view.getScrollX() != scroller.getCurrX()) {
                        view.scrollTo(scroller.getCurrX(), 0);
                    }
                    fixedColumn.scrollTo(scroller.getCurrX(), 0);
                }
            }

            if (horizontalScrollListener != null) {
                horizontalScrollListener.onScrolled(scroller.getCurrX());
            }
            // Lets the next drag continue from where the fling stopped. The repost keeps frames
            // coming until the scroller reaches its end.
            scrollOffset = scroller.getCurrX();
            if (more) {
                post(this);
            }
        }
    }
}

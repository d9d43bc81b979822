/*
 * ListView whose rows each hold a sideways-scrolling part that moves in step with a header row
 * (fixedColumn) and with the other visible rows. dispatchTouchEvent hands mostly horizontal drags
 * to a GestureDetector and leaves the rest to normal list handling; onScroll shifts every matching
 * row and the header by a clamped distance, and onFling starts a Scroller that computeScroll and
 * FlingRunnable advance frame by frame. Both paths update scrollOffset and report it to the
 * optional listener, and fixedColumn must be set before any horizontal drag reaches onScroll.
 */
package com.sollenex.android.commonui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class HorizontalListView extends ListView {
    private Scroller scroller;
    private FlingRunnable flingRunnable;
    private GestureDetector gestureDetector;
    /**
     * Subtracted from the display width only when getScreenWidth runs with no list row at index 1
     * and fixedColumn set.
     */
    private int fixedFirstColumnWidth;
    /**
     * Width of the visible scrolling area, computed once by getScreenWidth; 0 means not computed
     * yet.
     */
    private int screenWidthCache;
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Full width of the scrollable content; it bounds both dragging and flinging, and 0 stops drag
     * scrolling.
     */
    private int scrollLimitedWidth;
    private int scrollPartId;
    private int scrollOffset = 0;// 左右滚动部分的偏移量
    /**
     * Minimum fling speed scaled for the device density, in pixels per second; slower flings are
     * ignored.
     */
    private int minFlingVelocity;
    private HorizontalListView.OnHorizontalScrollListener scrollListener;
    public LinearLayout fixedColumn;// 与左右滚动部分同步滚动的列头
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (scroller != null) {
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (Math.abs(velocityX) > minFlingVelocity) {
                // Velocity is negated because a leftward swipe reports negative velocityX but must
                // raise the offset; the end stays between 0 and scrollLimitedWidth minus the
                // visible width, e.g. 1000 - 300 = 700.
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, scrollLimitedWidth - getScreenWidth(), 0, 0);
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                return true;
            }
            synchronized (HorizontalListView.this) {
                int childCount;
                //计算所有数值
                int shift = (int) distanceX;
                // Clamping works from the header's own scrollX, and distanceX is positive when the
                // finger moves left, which advances the content.
                int left = fixedColumn.getScrollX();
                int total = scrollLimitedWidth;
                int move = left + shift;
                if (move < 0) {
                    shift = -left;
                }
                // Clamps to the right edge. With total 1000, visible width 300 and left 650, a
                // shift of 100 gives move 750, so the shift becomes 1000 - 300 - 650 = 50. Past
                // the left edge the shift stops at the start, and total 0 turns horizontal scrolling off.
                if (move + getScreenWidth() > total) {
                    shift = total - getScreenWidth() - left;
                }
                if (total == 0) {
                    shift = 0;
                }
                //调用子View滚动
                scrollOffset += shift;
                childCount = getChildCount();
                for (int z = 0; z < childCount; z++) {
                    // Each row must be a ViewGroup; rows whose second child is missing or carries
                    // another id are skipped, and in a matching row the second child of that part
                    // is the view that scrolls.
                    ViewGroup child = (ViewGroup) getChildAt(z);
                    ViewGroup scrollPartView = (ViewGroup) child.getChildAt(1);
                    if (scrollPartView != null && scrollPartView.getId() == HorizontalListView.this.scrollPartId) {
                        View hsv = scrollPartView.getChildAt(1);
                        if (hsv.getScrollX() != scrollOffset) {
                            hsv.scrollTo(scrollOffset, 0);
                        }
                    }
                }
                //滚动列头
                fixedColumn.scrollBy(shift, 0);
                if (scrollListener != null) {
                    scrollListener.onScrolled(scrollOffset);
                }
            }
            requestLayout();
            return true;
        }
    };

    public HorizontalListView(@NonNull Context context) {
        super(context);
        // All three constructors repeat the same setup, so a change here has to be made in each.
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public HorizontalListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    @Override
    public void computeScroll() {
        // The view system calls computeScroll while drawing, so each frame steps the fling; run
        // returns at once when the Scroller is finished.
        if (flingRunnable != null) {
            flingRunnable.run();
        }
    }

    /**
     * Steps the Scroller and applies its current x to every matching row, the header, the listener
     * and scrollOffset.
     */
    private class FlingRunnable implements Runnable {
        @Override
        public void run() {
            if (scroller.isFinished()) {
                return;
            }
            boolean more = scroller.computeScrollOffset();
            int childs = getChildCount();
            // 调用子控件滚动
            for (int z = 0; z < childs; z++) {
                ViewGroup child = (ViewGroup) getChildAt(z);
                ViewGroup scrollPartView = (ViewGroup) child.getChildAt(1);
                if (scrollPartView != null && scrollPartView.getId() == HorizontalListView.this.scrollPartId) {
                    View hsv = scrollPartView.getChildAt(1);
                    if (hsv.getScrollX() != scroller.getCurrX()) {
                        hsv.scrollTo(scroller.getCurrX(), 0);
                    }
                    // The header moves only inside the loop, so it follows the fling only while at
                    // least one visible row matches the scroll part id.
                    fixedColumn.scrollTo(scroller.getCurrX(), 0);
                }
            }
            if (scrollListener != null) {
                scrollListener.onScrolled(scroller.getCurrX());
            }
            scrollOffset = scroller.getCurrX();
            // computeScrollOffset returns true while the fling is still running, so the runnable
            // reposts itself until it ends.
            if (more) {
                post(this);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // A down stops any fling, feeds the detector and records the start point, then also
            // reaches the list so taps and vertical scrolls still work.
            case MotionEvent.ACTION_DOWN:
                if (scroller != null) {
                    if (!scroller.isFinished()) {
                        scroller.forceFinished(true);
                    }
                }
                gestureDetector.onTouchEvent(event);
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTouchX and lastTouchY are set only on down, so dx and dy measure the whole
                // drag from where the finger landed.
                float dx = event.getX() - lastTouchX;
                float dy = event.getY() - lastTouchY;
                // Once the drag is more horizontal than vertical, the move goes only to the
                // detector and the list never sees it; otherwise the detector gets nothing.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // Past 4 pixels sideways the list's pending long press is cancelled so a
                    // sideways drag cannot turn into a long click.
                    if (Math.abs(dx) > 4) {
                        cancelPendingLongPress();
                    }
                    return gestureDetector.onTouchEvent(event);
                } else {
                    return super.dispatchTouchEvent(event);
                }
            // Cancel and up go to both the detector, which needs up to report a fling, and the
            // list, which must end its own touch.
            case MotionEvent.ACTION_CANCEL:
                gestureDetector.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_UP:
                gestureDetector.onTouchEvent(event);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 取消长按检测
     */
    private void cancelPendingLongPress() {
        // Uses reflection on AbsListView's private fields to remove the queued long-press check
        // from the handler and write 3 into mTouchMode; absent fields are simply not matched and
        // any exception is swallowed.
        try {
            Class<AbsListView> listViewClass = AbsListView.class;
            Field[] fields = listViewClass.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getName().equals("mPendingCheckForLongPress")) {
                    fields[i].setAccessible(true);
                    Runnable mPendingCheckForLongPress = (Runnable) fields[i].get(this);
                    getHandler().removeCallbacks(mPendingCheckForLongPress);
                } else if (fields[i].getName().equals("mTouchMode")) {
                    fields[i].setAccessible(true);
                    fields[i].set(this, 3);
                }
            }
            // Sets the selector to a state holding no pressed flag so the touched row stops
            // drawing as pressed.
            getSelector().setState(new int[]{0});
        } catch (Exception e) {
        }
    }


    /**
     * 获取可滚动区域的宽度（屏幕宽度减去固定列的宽度）
     */
    public int getScreenWidth() {
        // Computed only once: display width minus the measured width of the first child inside the
        // second child of list row 1, or minus fixedFirstColumnWidth when that row is missing and
        // fixedColumn is set; 1080 minus a 240-pixel column gives 840, and the cache is never
        // reset.
        if (screenWidthCache == 0) {
            screenWidthCache = getContext().getResources().getDisplayMetrics().widthPixels;
            if (getChildAt(1) != null) {
                ViewGroup firstLl = (ViewGroup) getChildAt(1);
                ViewGroup child = (ViewGroup) firstLl.getChildAt(1);
                if (child != null && child.getChildAt(0) != null) {
                    View columnView = child.getChildAt(0);
                    screenWidthCache -= columnView.getMeasuredWidth();
                }
            } else if (fixedColumn != null) {
                screenWidthCache -= fixedFirstColumnWidth;
            }

        }
        return screenWidthCache;
    }


    public void setFixedFirstColumnWidth(int width) {
        this.fixedFirstColumnWidth = width;
    }

    public void setScrollLimitedWidth(int scrollLimitedWidth) {
        this.scrollLimitedWidth = scrollLimitedWidth;
    }


    public void setOnHorizontalScrollChangedListener(HorizontalListView.OnHorizontalScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setScrollPartId(int id) {
        this.scrollPartId = id;
    }

    public interface OnHorizontalScrollListener {
        void onScrolled(int scrollX);
    }
}

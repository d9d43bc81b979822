/*
 * Scrolls the rows of this ListView sideways together. In each row, when the second child has the
 * id scroll_area_ll, its child at index 1 is moved to a shared offset, and the public fixedColumn
 * header moves with it. dispatchTouchEvent sends mostly horizontal moves to a GestureDetector and
 * mostly vertical ones to normal list handling. onScroll applies clamped drag steps, and onFling
 * starts a Scroller that FlingRunnable steps through. fixedColumn and the scroll limit must be set
 * before the first horizontal drag.
 */
package com.sollenex.android.commonui.widget;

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

import com.sollenex.android.commonui.R;

import java.lang.reflect.Field;

/**
 * 自选列表类（ViewHolder组合列表）
 */

public class HorizontalPortfolioListView extends ListView {

    /**
     * onDown returns true so the detector keeps following the gesture, and it stops any fling so a
     * new touch freezes the rows in place.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (scroller != null && !scroller.isFinished()) {
                scroller.forceFinished(true);
            }
            return true;
        }

        /**
         * 处理滑动
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX and distanceY are previous minus current position, so a leftward finger
            // move gives a positive distanceX and raises the offset. Steps that are mostly
            // vertical are consumed without moving anything.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                // 纵向滑动，不做横向处理
                return true;
            }
            synchronized (HorizontalPortfolioListView.this) {
                int diff = (int) distanceX;
                int currentX = fixedColumn.getScrollX();
                int scrollWidth = scrollLimitedWidth;
                int target = currentX + diff;
                // Past the left edge the step is dropped, not clamped to 0. For example, currentX
                // 10 with diff -30 gives target -20 and diff 0, so the rows stay at 10.
                if (target < 0) {
                    diff = 0;
                }
                // Past the right edge the step is cut to end exactly at scrollWidth minus the
                // visible width. With scrollWidth 1500, visible width 900, currentX 500 and
                // distanceX 200, the target 700 overflows (1600 > 1500), diff becomes 100, and the
                // rows end at 600.
                if (target + getScreenWidth() > scrollWidth) {
                    diff = scrollWidth - getScreenWidth() - currentX;
                }
                // A zero limit, which is the value before setScrollLimitedWidth is called,
                // disables horizontal scrolling.
                if(scrollWidth==0){
                    diff=0;
                }

                // Rows are moved to the absolute scrollOffset while fixedColumn is moved by diff;
                // both start at 0 and receive the same diffs, so they stay equal.
                scrollOffset += diff;
                int childCount = getChildCount();
                for (int i = 0; i < childCount; i++) {
                    ViewGroup viewGroup = (ViewGroup) getChildAt(i);
                    ViewGroup content = (ViewGroup) viewGroup.getChildAt(1);
                    if (content != null && content.getId() == R.id.scroll_area_ll) {
                        // Assumes the row layout: child 1 of the row is the scroll area, and its
                        // child 1 is the part that moves.
                        View item = content.getChildAt(1);
                        if(item.getScrollX() !=scrollOffset){
                            item.scrollTo(scrollOffset, 0);
                        }
                    }
                }
                fixedColumn.scrollBy(diff, 0);
                if (scrollListener != null) {
                    scrollListener.onScrollChanged(scrollOffset);
                }

            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Flings below the system minimum velocity do nothing. Faster ones start from
            // scrollOffset with the velocity negated, so a leftward fling raises the offset,
            // bounded to 0 through scrollLimitedWidth minus the visible width. Returning false
            // leaves the event unconsumed.
            if (Math.abs(velocityX) > minFlingVelocity) {
                scroller.fling(scrollOffset, 0, (int) -velocityX, 0, 0, scrollLimitedWidth - getScreenWidth(), 0, 0);
            }
            return false;
        }
    };
    private float downX;
    private float downY;
    private int scrollLimitedWidth;
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * 0 means not yet computed; it is set on the first getScreenWidth call and never cleared.
     */
    private int screenWidthCache;
    /**
     * 用于处理惯性滑动
     */
    private FlingRunnable flingRunnable;
    /**
     * 最小的惯性滑动速度
     */
    private int minFlingVelocity;
    /**
     * 滑动的偏移量
     */
    private int scrollOffset = 0;
    public LinearLayout fixedColumn;
    private int fixedFirstColumnWidth;


    /**
     * Each run advances the scroller one step, applies the new x to every scroll area and to
     * fixedColumn, stores it in scrollOffset and reports it. It returns at once when the scroller
     * has finished.
     */
    private class FlingRunnable implements Runnable {

        @Override
        public void run() {
            if (scroller.isFinished()) {
                return;
            }
            boolean more = scroller.computeScrollOffset();

            int childCount = getChildCount();
            for (int i = 0; i < childCount; i++) {
                ViewGroup viewGroup = (ViewGroup) getChildAt(i);
                ViewGroup content = (ViewGroup) viewGroup.getChildAt(1);
                if (content != null && content.getId() == R.id.scroll_area_ll) {
                    View item = content.getChildAt(1);
                    if (item.getScrollX() != scroller.getCurrX()) {
                        item.scrollTo(scroller.getCurrX(), 0);
                    }
                    // This sits inside the row loop, so fixedColumn only follows the fling when at
                    // least one row on screen has a scroll area.
                    fixedColumn.scrollTo(scroller.getCurrX(), 0);
                }
            }
            if (scrollListener != null) {
                scrollListener.onScrollChanged(scroller.getCurrX());
            }
            scrollOffset = scroller.getCurrX();

            if (more) {
                // computeScroll also runs this on each frame, so a pending post is replaced, not
                // added to.
                removeCallbacks(this);
                post(this);
            }
        }


    }

    public HorizontalPortfolioListView(@NonNull Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    public HorizontalPortfolioListView(Context context, AttributeSet attrs) {

        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();

    }

    public HorizontalPortfolioListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
        flingRunnable = new FlingRunnable();
        minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
    }

    /**
     * The framework calls this while drawing, so each frame also steps the fling, alongside the
     * posted runnable.
     */
    @Override
    public void computeScroll() {

        if (flingRunnable != null) {
            flingRunnable.run();
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

       return  super.onTouchEvent(event);

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // Touching down halts a running fling before the detector or the list sees the
                // event.
                if (scroller != null && !scroller.isFinished()) {
                    scroller.forceFinished(true);
                }

                gestureDetector.onTouchEvent(event);

                // The down point is the reference for the direction test in ACTION_MOVE, which
                // compares total displacement since down, not the step from the last event.
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                gestureDetector.onTouchEvent(event);

                break;
            case MotionEvent.ACTION_CANCEL:

                gestureDetector.onTouchEvent(event);

                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;

                // For example, 10px right and 3px down since down counts as horizontal. Because
                // |dx| > 4, the pending long press and pressed state are cleared, and the ListView
                // never receives these move events.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) > 4) {
                        resetTouchState();
                    }
                    return gestureDetector.onTouchEvent(event);//触发左右滑动
                } else {
                    return super.dispatchTouchEvent(event);//触发上下滑动
                }


        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Reaches AbsListView's private fields by name to remove the pending long-press runnable and
     * write 3 into mTouchMode. It then sets the selector state to {0} to drop the pressed look.
     * Any exception, including a missing field or a null handler, is swallowed.
     */
    private void resetTouchState() {
        try {
            Field[] fields = AbsListView.class.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getName().equals("mPendingCheckForLongPress")) {
                    fields[i].setAccessible(true);
                    this.getHandler().removeCallbacks(
                            (Runnable) fields[i].get(this));
                } else if (fields[i].getName().equals("mTouchMode")) {
                    fields[i].setAccessible(true);
                    fields[i].set(this, 3);
                }
            }
            this.getSelector().setState(new int[]{0});
        } catch (Exception e) {

        }

    }

    /**
     * 获取屏幕宽度减去左侧列表的宽度
     */

    public int getScreenWidth() {
        // The width subtracted comes from the first content child of row 1 when that row exists,
        // otherwise from setFixedFirstColumnWidth. A 1080px display and a 300px column give 780.
        // An unmeasured column counts as 0, and the full width then stays cached.
        if (screenWidthCache == 0) {
            screenWidthCache = getContext().getResources().getDisplayMetrics().widthPixels;
            if (getChildAt(1) != null) {
                ViewGroup viewGroup = (ViewGroup) getChildAt(1);
                ViewGroup content = (ViewGroup) viewGroup.getChildAt(1);
                if (content != null && content.getChildAt(0) != null) {
                    View fixedColumn1 = content.getChildAt(0);
                    screenWidthCache -= fixedColumn1.getMeasuredWidth();
                }
            } else if (fixedColumn != null) {
                screenWidthCache -= fixedFirstColumnWidth;
            }

        }
        return screenWidthCache;
    }


    /**
     * Call this after fixedColumn is assigned; touches on the header then drive the same detector,
     * so dragging the header scrolls the rows too.
     */
    public void setupFixedColumnTouch() {
       if(fixedColumn!=null){

           fixedColumn.setOnTouchListener(new OnTouchListener() {
               @Override
               public boolean onTouch(View v, MotionEvent event) {

                   return  gestureDetector.onTouchEvent(event);
               }
           });
       }

    }

    public void setFixedFirstColumnWidth(int contentWidth) {

        this.fixedFirstColumnWidth = contentWidth;
    }

    /**
     * 设置ListView可以左右滑动的最大的宽度
     */
    public void setScrollLimitedWidth(int maxScrollWidth) {
        this.scrollLimitedWidth = maxScrollWidth;

    }

    /**
     * Receives scrollOffset after each drag step and the scroller's x after each fling step.
     */
    private OnHorizontalScrollChangedListener scrollListener;
    public interface OnHorizontalScrollChangedListener{
        void onScrollChanged(int l);
    }

    public void setOnHorizontalScrollChangedListener(OnHorizontalScrollChangedListener listener) {
        scrollListener = listener;
    }

}

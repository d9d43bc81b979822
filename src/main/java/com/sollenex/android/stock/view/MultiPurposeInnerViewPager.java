package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that sits inside another pager (the stock page's tabs inside the pager of stocks). With
 * swipe-inner-only on, a horizontal swipe that starts on it pages this pager only: the outer pager
 * is asked not to take the gesture.
 */
public class MultiPurposeInnerViewPager extends ViewPager {

    private boolean swipeInnerOnly;

    public MultiPurposeInnerViewPager(@NonNull Context context) {
        super(context);
    }

    public MultiPurposeInnerViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeInnerOnly(boolean swipeInnerOnly) {
        this.swipeInnerOnly = swipeInnerOnly;
    }

    public boolean isSwipeInnerOnly() {
        return swipeInnerOnly;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (swipeInnerOnly && ev.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(ev);
    }
}

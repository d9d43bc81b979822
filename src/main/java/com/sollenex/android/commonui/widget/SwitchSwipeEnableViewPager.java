/*
 * Touch handling depends on one flag. While the flag is false, both touch hooks return false
 * without calling ViewPager, so the pager neither takes drags from its children nor scrolls
 * itself. Page changes made in code don't pass through these hooks.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager whose swiping can be switched off (pages still change through setCurrentItem).
 */
public class SwitchSwipeEnableViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public SwitchSwipeEnableViewPager(Context context) {
        super(context);
    }

    public SwitchSwipeEnableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnable(boolean enabled) {
        this.swipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuits: with swiping off, super is never reached, so ViewPager sees none of the
        // gesture.
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }
}

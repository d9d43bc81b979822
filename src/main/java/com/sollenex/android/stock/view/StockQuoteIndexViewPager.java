package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of the index quote strip, one page a market. Swiping can be turned off, while a chart
 * on a page is pressed or while the strip is collapsed; paging from code still works.
 */
public class StockQuoteIndexViewPager extends ViewPager {

    private boolean swipeEnable = true;

    public StockQuoteIndexViewPager(@NonNull Context context) {
        super(context);
    }

    public StockQuoteIndexViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public boolean isSwipeEnable() {
        return swipeEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnable && super.onTouchEvent(ev);
    }
}

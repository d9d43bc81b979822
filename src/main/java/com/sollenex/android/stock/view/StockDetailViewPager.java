/*
 * A ViewPager that, when interceptDownTouch is on, leaves horizontal drags that belong to an inner
 * view to that view instead of changing page. A drag counts as the inner view's if it started
 * within 5dp of the screen's right edge, or if the shared ChartTouchManager reports a touch in
 * progress. mLastMotionX, mLastMotionY and touchCurrentEventView carry state from the down event
 * through the moves until the gesture ends.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sollenex.android.stockchart.util.ChartTouchManager;
import com.sollenex.android.stockchart.util.DensityUtil;

public class StockDetailViewPager extends ViewPager {

    private float mLastMotionX;
    private float mLastMotionY;

    public StockDetailViewPager(@NonNull Context context) {
        super(context, null);
        initConfig();
    }

    public StockDetailViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initConfig();
    }

    private void initConfig() {
        // The raw-x threshold is the screen width minus 5dp. For example, a 1080-pixel screen
        // where 5dp is 15 pixels gives 1065.
        mMaxX = DensityUtil.getScreenWidth(getContext()) - DensityUtil.dp2px(getContext(), 5);
    }

    private float mMaxX;

    private boolean interceptDownTouch = false;
    private boolean touchCurrentEventView = false;

    public void setInterceptDownTouch(boolean intercept) {
        interceptDownTouch = intercept;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (interceptDownTouch) {
                // super runs first on every event, so the pager keeps tracking the gesture even
                // when this method returns false.
                super.onInterceptTouchEvent(ev);
                float x = 0;
                float y = 0;
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastMotionX = ev.getX();
                        mLastMotionY = ev.getY();

                        // a touch starting at the right edge belongs to the inner view
                        if (ev.getRawX() >= mMaxX) {
                            touchCurrentEventView = true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x = ev.getX() - mLastMotionX;
                        y = ev.getY() - mLastMotionY;

                        if (!touchCurrentEventView) {
                            // Once set, the flag stays true until the gesture ends, so the
                            // singleton is asked only until it first reports a touch.
                            touchCurrentEventView = ChartTouchManager.getInstance().isTouching();
                        }

                        // Only a claimed move with more horizontal than vertical travel since the
                        // down is left to the inner view; for example, dx 30 and dy 10 return
                        // false. All other moves fall through to the pager's own decision.
                        if (Math.abs(x) > Math.abs(y) && touchCurrentEventView) {
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_POINTER_UP:
                    case MotionEvent.ACTION_UP:
                        // Resetting here makes the next gesture start unclaimed.
                        touchCurrentEventView = false;
                        break;
                }

            }

            return super.onInterceptTouchEvent(ev);
        } catch(Exception e) {
            // Any exception during interception counts as not intercepting.
            return false;
        }
    }
}

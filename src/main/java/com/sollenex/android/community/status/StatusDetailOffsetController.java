/*
 * Tracks how far the status detail screen's app bar has collapsed and relays that to the activity
 * and an attached scroll bar. A listener on the R.id.appbar layout stores the offset as a positive
 * number, tells the activity at once, schedules a debounced onDelayedUpdate 100 ms after the last
 * change, and wakes the scroll bar. setOffset moves the header through the custom behavior, and
 * suspendOffsetUpdates freezes the stored offset for 500 ms, during which layout movement is
 * pushed back to it.
 */
package com.sollenex.android.community.status;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;

import com.sollenex.android.R;
import com.sollenex.android.community.StatusDetailActivity;
import com.sollenex.android.community.status.flingappbarlayout.AppBarLayout;
import com.sollenex.android.community.status.scrollbar.IScrollBar;

import org.jetbrains.annotations.NotNull;

public class StatusDetailOffsetController implements IScrollBar.IAppBarScrollView {
    private StatusDetailActivity activity;

    private View decorView;
    private AppBarLayout appBarLayout;
    private AppBarLayoutBehavior appBarBehavior;

    private IScrollBar.IScrollBarAdapter callback;

    private int offset;
    private boolean suppressOffset; // 抑制偏差统计

    public StatusDetailOffsetController(StatusDetailActivity activity) {
        this.activity = activity;
        decorView = activity.getWindow().getDecorView();
        appBarLayout = decorView.findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(offsetChangedListener);
        CoordinatorLayout.Behavior behavior = ((CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams()).getBehavior();
        // Without a matching behavior appBarBehavior stays null, so setOffset does nothing and no
        // refresh callback is registered.
        if ( behavior instanceof AppBarLayout.Behavior) {
            appBarBehavior = (AppBarLayoutBehavior) behavior;
            appBarBehavior.setRefreshCallback(this::refreshActivity);
        }
    }

    private void refreshActivity() {
        // A refresh triggered by the behavior is forwarded to the activity as an event with no
        // payload.
        activity.handleEvent(37, null);
    }

    public int getOffset() {
        return offset;
    }

    public boolean isScrollable() {
        // Example: a total scroll range of 300 and an offset of 120 gives true; once the offset
        // reaches 300, the bar is fully collapsed and this gives false.
        return appBarLayout.getTotalScrollRange() > offset;
    }

    public void setExpanded(boolean expanded) {
        appBarLayout.setExpanded(expanded);
    }

    public void setOffset(int offset) {
        if (appBarBehavior != null) {
            // The stored offset is positive while the behavior and listener use negative values;
            // setOffset(120) passes -120, and the listener stores 120 again.
            offset = -offset;
            appBarBehavior.setHeaderOffset(offset);
            // Calling the listener directly updates the stored offset and the activity even if the
            // layout reports no change itself.
            offsetChangedListener.onOffsetChanged(appBarLayout, offset);
        }
    }

    /**
     * 暂停获取 offset, 500 毫秒后恢复
     */
    public void suspendOffsetUpdates() {
        suppressOffset = true;
        // A second call within 500 ms posts another resume, but the first one still clears the
        // flag 500 ms after the first call.
        appBarLayout.postDelayed(this::resumeOffsetUpdates, 500);
    }

    private void resumeOffsetUpdates() {
        suppressOffset = false;
    }


    private AppBarLayout.OffsetChangedListener offsetChangedListener = new AppBarLayout.OffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (suppressOffset) {
                // While suppressed, a layout move is undone: a stored 120 against a verticalOffset
                // of -80 calls setOffset(120), which re-enters here with -120, matches, and stops.
                if (offset != -verticalOffset) {
                    setOffset(offset);
                }
                return;
            }

            offset  = -verticalOffset;
            // Removing the pending runnable before posting debounces it, so onDelayedUpdate runs
            // once, 100 ms after the last offset change.
            appBarLayout.removeCallbacks(delayedRunnable);
            appBarLayout.postDelayed(delayedRunnable, 100);
            activity.onOffsetChanged(offset);
            if (callback != null) {
                callback.awakenScrollBars();
            }
        }
    };

    private Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
            if (activity != null) {
                activity.onDelayedUpdate();
            }
        }
    };

    @Override
    public int getAppBarRange() {
        // The range reported to the scroll bar is the measured height, not the total scroll range
        // that isScrollable uses.
        return appBarLayout.getMeasuredHeight();
    }

    @Override
    public int getAppBarOffset() {
        return offset;
    }

    @Override
    public void attachAdapter(@NotNull IScrollBar.IScrollBarAdapter callback) {
        this.callback = callback;
    }
}

package com.sollenex.android.community.status;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.sollenex.android.community.status.flingappbarlayout.AppBarLayout;

/**
 * The status detail's app bar behaviour: the offset can be set from outside (setHeaderOffset), and
 * pulling the fully expanded page further down than REFRESH_DISTANCE asks for a refresh.
 */
public class AppBarLayoutBehavior extends AppBarLayout.Behavior {

    public interface RefreshCallback {
        void onRefresh();
    }

    static final int REFRESH_DISTANCE = 120;

    private RefreshCallback refreshCallback;
    private int pulled;

    public AppBarLayoutBehavior() {
    }

    public AppBarLayoutBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshCallback(RefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    /** Moves the app bar to the offset (0 expanded, negative collapsed by that much). */
    public void setHeaderOffset(int offset) {
        setTopAndBottomOffset(offset);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, android.support.design.widget.AppBarLayout child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
        if (dyUnconsumed < 0 && type == ViewCompat.TYPE_TOUCH && getTopAndBottomOffset() == 0) {
            pulled -= dyUnconsumed;
        }
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, android.support.design.widget.AppBarLayout child, View target, int type) {
        super.onStopNestedScroll(coordinatorLayout, child, target, type);
        if (pulled > REFRESH_DISTANCE && refreshCallback != null) {
            refreshCallback.onRefresh();
        }
        pulled = 0;
    }
}

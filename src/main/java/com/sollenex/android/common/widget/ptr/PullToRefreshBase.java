/*
 * Stacks a header text above a refreshable view and hides the header with negative top padding.
 * onInterceptTouchEvent decides when a downward drag becomes a pull, and only while isReadyForPull
 * holds. onTouchEvent then moves the header and, on release, either calls setRefreshing or
 * collapses the header. The refreshing flag is set by setRefreshing and cleared by
 * onRefreshComplete; it blocks new pulls, and with disableScrollingWhileRefreshing it swallows all
 * touches.
 */
package com.sollenex.android.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * A view that refreshes when pulled down from its top: a header above the refreshable view shows
 * "pull", "release" and "refreshing"; releasing after pulling past the header's height starts a
 * refresh and tells the listener. The owner ends it with onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Called once per refresh, from setRefreshing, whether the refresh began with a pull or from
     * code.
     */
    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Finger travel is divided by this, so the header moves half as far as the finger: a 250px
     * drag shows 125px.
     */
    private static final float FRICTION = 2f;

    private final T refreshableView;
    private final TextView header;
    /**
     * 56dp in px, rounded, so 112px at density 2. A pull this far (after friction) arms the
     * refresh, and the header rests at this offset, fully shown, while refreshing.
     */
    private final int headerHeight;
    private final int touchSlop;
    private boolean pullEnabled = true;
    private boolean disableScrollingWhileRefreshing;
    private boolean refreshing;
    private boolean dragging;
    private float downY;
    private OnRefreshListener listener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = Math.round(56 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        header.setTextColor(0xFF999999);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        // Offset 0 gives a top padding of -headerHeight, which pushes the header just added out of
        // sight above the content.
        setHeaderOffset(0);
        // Runs inside this constructor, before any subclass constructor body, so an override
        // cannot rely on fields its own subclass sets.
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its very top, so a pull down may start. */
    protected abstract boolean isReadyForPull();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setOnPullToRefreshEventListener(OnRefreshListener listener) {
        setOnRefreshListener(listener);
    }

    public void setPullToRefreshEnabled(boolean enabled) {
        pullEnabled = enabled;
    }

    /** While a refresh runs, the refreshable view gets no touches (it can't scroll). */
    public void setDisableScrollingWhileRefreshing(boolean disable) {
        disableScrollingWhileRefreshing = disable;
    }

    public boolean isPullToRefreshEnabled() {
        return pullEnabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows the refreshing header and tells the listener, as a pull would; nothing while a refresh
     * runs.
     */
    public void setRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        setHeaderOffset(headerHeight);
        header.setText(R.string.shared_ptr_refreshing);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        setHeaderOffset(0);
    }

    /** Shows this many px of the header (0 hides it). */
    private void setHeaderOffset(int offset) {
        // Clamped to 0..2×headerHeight, so the padding stays between -headerHeight (hidden) and
        // +headerHeight. With 112px, an offset of 300 becomes 224, which gives a padding of 112.
        int clamped = Math.max(0, Math.min(offset, headerHeight * 2));
        setPadding(getPaddingLeft(), clamped - headerHeight, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Intercepting sends the gesture to onTouchEvent, which also returns true and swallows it,
        // so the child gets no touches while refreshing.
        if (refreshing && disableScrollingWhileRefreshing) {
            return true;
        }
        if (!pullEnabled || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward move past the touch slop starts a pull, and only when the child
                // sits at its top. Once this is true the child gets a cancel, and the rest of the
                // gesture comes to onTouchEvent.
                if (event.getY() - downY > touchSlop && isReadyForPull()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing && disableScrollingWhileRefreshing) {
            return true;
        }
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        int pulled = Math.round((event.getY() - downY) / FRICTION);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setHeaderOffset(pulled);
                header.setText(pulled >= headerHeight ? R.string.shared_ptr_release : R.string.shared_ptr_pull);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A cancel always collapses the header. Only a lifted finger past the threshold
                // refreshes, and setRefreshing then settles the header at exactly headerHeight.
                if (pulled >= headerHeight && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing();
                } else {
                    setHeaderOffset(0);
                }
                return true;
            default:
                return true;
        }
    }
}

/*
 * Draws a floating header view over the top of the list for the group that the first visible row
 * belongs to. Nothing here attaches the scroll listener, so the caller must register
 * getScrollListener() as the list's scroll listener. Each scroll then runs updateFloatHeader,
 * which, when the group changes, has the handler refill the header with the adapter's group
 * object. The header is measured and laid out at the top-left corner along with the list's own
 * children, and drawn last in dispatchDraw only while a group is set.
 */
package com.sollenex.android.trade.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * An expandable list whose top shows the header of the group that the first visible row belongs
 * to, as a copy that floats over the rows; the handler fills that copy with the group's value.
 */
public class FloatHeaderExpandableListView extends ExpandableListView {

    public interface RefreshHeaderHandler {
        void onRefreshHeader(View groupHeaderView, Object groupValue);
    }

    private View floatHeader;
    private RefreshHeaderHandler refreshHeaderHandler;
    /**
     * -1 means no group, so nothing is drawn; it stays -1 until the first scroll callback.
     */
    private int floatGroup = -1;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            updateFloatHeader(firstVisibleItem);
        }
    };

    public FloatHeaderExpandableListView(Context context) {
        super(context);
    }

    public FloatHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatHeader(View header) {
        this.floatHeader = header;
        requestLayout();
    }

    public void setRefreshHeaderHandler(RefreshHeaderHandler handler) {
        this.refreshHeaderHandler = handler;
    }

    public OnScrollListener getScrollListener() {
        return scrollListener;
    }

    /** The group of the first visible row, shown in the floating header; none above the groups. */
    private void updateFloatHeader(int firstVisibleItem) {
        // Rows above the adapter's rows are header views and map to no group. With one header
        // view, item 0 gives -1, while item 3 maps through its packed position to its group, for
        // example 1.
        int group = firstVisibleItem < getHeaderViewsCount() || getExpandableListAdapter() == null
                ? -1 : getPackedPositionGroup(getExpandableListPosition(firstVisibleItem));
        if (group != floatGroup) {
            floatGroup = group;
            // floatGroup is updated even when the header can't be refilled, so the same group
            // won't call the handler again on later scrolls.
            if (group >= 0 && floatHeader != null && refreshHeaderHandler != null) {
                refreshHeaderHandler.onRefreshHeader(floatHeader, getExpandableListAdapter().getGroup(group));
                requestLayout();
            }
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (floatHeader != null) {
            measureChild(floatHeader, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (floatHeader != null) {
            floatHeader.layout(0, 0, floatHeader.getMeasuredWidth(), floatHeader.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatHeader != null && floatGroup >= 0) {
            drawChild(canvas, floatHeader, getDrawingTime());
        }
    }
}

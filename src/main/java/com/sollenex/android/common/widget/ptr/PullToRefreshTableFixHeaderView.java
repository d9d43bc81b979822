package com.sollenex.android.common.widget.ptr;

import android.content.Context;
import android.util.AttributeSet;

import com.sollenex.android.stock.view.TableFixHeaders;

/**
 * A {@link TableFixHeaders} that refreshes when pulled down from its first row.
 */
public class PullToRefreshTableFixHeaderView extends PullToRefreshBase<TableFixHeaders> {

    private final int mode;

    public PullToRefreshTableFixHeaderView(Context context, int mode) {
        super(context);
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /** Shows the refreshing header and refreshes, as a pull would; false ends it. */
    public void setHeaderRefreshing(boolean refreshing) {
        if (refreshing) {
            setRefreshing();
        } else {
            onRefreshComplete();
        }
    }

    @Override
    protected TableFixHeaders createRefreshableView(Context context, AttributeSet attrs) {
        return new TableFixHeaders(context);
    }

    @Override
    protected boolean isReadyForPull() {
        return getRefreshableView().getScrollOffset(1) <= 0;
    }
}

/*
 * Scrollable table wrapped in a pull-to-refresh layout, with a replaceable divider under the
 * header, an optional footer and a lazily inflated empty view in the table container. initViews
 * must have run before setDividerView, because that method reads the divider's parent.
 */
package com.sollenex.android.stock.view.scrollabletable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;

public class RefreshableScrollTable extends ScrollableTable {
    private View dividerView;
    private SmartRefreshLayout refreshLayout;
    private View emptyView;
    private int emptyViewResId = -1;
    private View footerView;

    public RefreshableScrollTable(Context context) {
        super(context);
    }

    public RefreshableScrollTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshableScrollTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RefreshableScrollTable(Context context, TableAdapter adapter) {
        super(context, adapter);
    }

    @Override
    protected void initViews() {
        super.initViews();
        dividerView = findViewById(R.id.divider_horizontal);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refresh_layout);
    }

    public SmartRefreshLayout getSmartRefreshLayout() {
        return refreshLayout;
    }

    @Override
    protected int getResId() {
        return R.layout.refreshable_scroll_table;
    }

    /** Puts the view in the place of the line under the header. */
    public void setDividerView(View view) {
        // The new view takes the old divider's parent and index, so it keeps the same place. The
        // field then points to the new view, so a second call swaps out this one.
        ViewGroup parent = (ViewGroup) dividerView.getParent();
        int index = parent.indexOfChild(dividerView);
        parent.removeView(dividerView);
        parent.addView(view, index);
        dividerView = view;
    }

    /** Shows the layout below the table, as the end of the list; a later call replaces it. */
    public void setFooter(int layoutResId) {
        if (footerView != null) {
            removeView(footerView);
        }
        // Inflating against this view with attach set to false gives the footer this layout's
        // parameters without adding it twice; it is then added after the existing children.
        footerView = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
        addView(footerView);
    }

    public void setEmptyViewResId(int emptyViewResId) {
        this.emptyViewResId = emptyViewResId;
    }

    public void setEmptyVisible(boolean visible) {
        // The empty layout is built once, on the first call, and the resource id is only read at
        // that point.
        if (emptyView == null) {
            inflateEmptyView();
        }
        emptyView.setVisibility(visible ? VISIBLE : GONE);
    }

    private void inflateEmptyView() {
        if (emptyViewResId < 0) {
            // Minus one means unset, so the list empty layout is used.
            emptyViewResId = R.layout.empty_view_for_list;
        }
        emptyView = LayoutInflater.from(getContext()).inflate(emptyViewResId, null, false);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.table_container);
        frameLayout.addView(emptyView);
    }

}

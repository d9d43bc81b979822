package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * A watch list that refreshes when pulled, with rows that can be dragged into a new order, an
 * empty state (its description) and an error state (the error's message) shown under the rows.
 */
public class PortfolioListView extends SNBPullToRefreshListView {

    private String emptyDesc;

    public PortfolioListView(Context context) {
        super(context);
    }

    public PortfolioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The group and stock editors reorder rows by dragging, so the list is a DynamicListView.
     */
    @Override
    protected ListView newListView(Context context) {
        return new DynamicListView(context);
    }

    public void setEmptyViewDesc(String desc) {
        this.emptyDesc = desc;
    }

    public void showEmptyView() {
        showEmpty(emptyDesc, 0);
    }

    public void hideEmptyView() {
        hideFooter();
    }

    public void showListView() {
        hideFooter();
    }

    public void showErrorView(SNBFClientException error) {
        showEmpty(ToastUtils.getErrorMessage(error), 0);
    }
}

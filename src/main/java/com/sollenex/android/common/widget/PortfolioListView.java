package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * A watch list that refreshes when pulled, with an empty state (its description) and an error
 * state (the error's message) shown under the rows.
 */
public class PortfolioListView extends SNBPullToRefreshListView {

    private String emptyDesc;

    public PortfolioListView(Context context) {
        super(context);
    }

    public PortfolioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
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

package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.rensara.design.list.BaseLoadMoreView;
import com.rensara.design.list.BaseRefreshView;
import com.rensara.design.list.SnowballLoadFooter;
import com.rensara.design.list.SnowballRefreshHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * The app's refresh layout: the app's own header and footer views (BaseRefreshView,
 * BaseLoadMoreView) declared as children are used as the header and footer; without them the
 * app's standard header and load-more footer are added.
 */
public class SNBSmartRefreshLayout extends SmartRefreshLayout {

    public SNBSmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SNBSmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SNBSmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        BaseRefreshView headerView = null;
        BaseLoadMoreView footerView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BaseRefreshView && headerView == null) {
                headerView = (BaseRefreshView) child;
            } else if (child instanceof BaseLoadMoreView && footerView == null) {
                footerView = (BaseLoadMoreView) child;
            }
        }
        // The header and footer views are taken out first: the layout adds them again in its own
        // place, and a view has one parent.
        if (getRefreshHeader() == null) {
            if (headerView != null) {
                removeView(headerView);
            } else {
                headerView = new SnowballRefreshHeader(getContext());
            }
            setRefreshHeader(headerView.getHeader());
        }
        if (getRefreshFooter() == null) {
            if (footerView != null) {
                removeView(footerView);
            } else {
                footerView = new SnowballLoadFooter(getContext());
            }
            setRefreshFooter(footerView.getFooter());
        }
    }
}

package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollenex.android.common.widget.ptr.PullToRefreshBase;

/**
 * A pull-to-refresh list whose callers may put their own content in place of the list: a view
 * added to it (a header over a sideways-scrolling list, say) takes the list's place, and the list
 * stays hidden below it.
 */
public class NewPortfolioListView extends PullToRefreshBase<ListView> {

    public NewPortfolioListView(Context context) {
        super(context);
    }

    public NewPortfolioListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        listView.setId(android.R.id.list);
        return listView;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView listView = getRefreshableView();
        if (listView.getVisibility() != View.VISIBLE) {
            return getChildCount() > 0;
        }
        if (listView.getChildCount() == 0) {
            return true;
        }
        return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The list is built in the constructor (before it is set, getRefreshableView is null);
        // content added later replaces it on screen.
        if (getRefreshableView() != null && child != getRefreshableView()) {
            getRefreshableView().setVisibility(View.GONE);
        }
    }
}

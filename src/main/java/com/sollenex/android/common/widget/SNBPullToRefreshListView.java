package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;

/**
 * The app's list that refreshes when pulled down and has a footer for the next page: "load more"
 * (a tap goes to the more listener), "loading" or "no more". The footer is hidden until shown.
 */
public class SNBPullToRefreshListView extends PullToRefreshBase<ListView> {

    private TextView footer;
    private OnClickListener moreListener;
    private AbsListView.OnScrollListener scrollListener;
    private boolean ignoreWindowFocusChanges;

    public SNBPullToRefreshListView(Context context) {
        super(context);
    }

    public SNBPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the rows of the list under the pull. */
    public void setAdapter(android.widget.ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /**
     * The list under the pull; subclasses may give a list that does more.
     */
    protected ListView newListView(Context context) {
        return new ListView(context);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = newListView(context);
        list.setId(android.R.id.list);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        footer.setTextColor(0xFF999999);
        int padding = Math.round(14 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(0, padding, 0, padding);
        footer.setVisibility(GONE);
        footer.setOnClickListener(v -> {
            if (moreListener != null && isShowingLoadMore()) {
                footer.setText(R.string.shared_loading);
                moreListener.onClick(v);
            }
        });
        list.addFooterView(footer, null, false);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // Reaching the footer while it offers more loads the next page.
                if (total > 0 && first + visible >= total && isShowingLoadMore()) {
                    footer.performClick();
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(view, first, visible, total);
                }
            }
        });
        return list;
    }

    @Override
    protected boolean isReadyForPull() {
        ListView list = getRefreshableView();
        return list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    private boolean isShowingLoadMore() {
        return footer.getVisibility() == VISIBLE
                && footer.getText().toString().equals(getResources().getString(R.string.shared_load_more));
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /** The view that the list shows in its place while it has no rows. */
    public void setEmptyView(View emptyView) {
        getRefreshableView().setEmptyView(emptyView);
    }

    public void setOnMoreClickListener(OnClickListener listener) {
        this.moreListener = listener;
    }

    public void showLoadMore() {
        footer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        footer.setText(R.string.shared_load_more);
        footer.setVisibility(VISIBLE);
    }

    public void showLoading() {
        footer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        footer.setText(R.string.shared_loading);
        footer.setVisibility(VISIBLE);
    }

    public void showNoMore() {
        footer.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        footer.setText(R.string.shared_no_more);
        footer.setVisibility(VISIBLE);
    }

    /**
     * The empty state in the footer: the text (or the default one) under the image, if any.
     */
    public void showEmpty(CharSequence text, int imageRes) {
        footer.setText(text == null || text.length() == 0 ? getResources().getString(R.string.shared_empty) : text);
        footer.setCompoundDrawablesWithIntrinsicBounds(0, imageRes, 0, 0);
        footer.setVisibility(VISIBLE);
    }

    public void hideFooter() {
        footer.setVisibility(GONE);
    }

    public CharSequence getFooterText() {
        return footer.getVisibility() == VISIBLE ? footer.getText() : "";
    }

    /**
     * A list inside a dialog or popup keeps its state when the window loses focus.
     */
    public void setIgnoreWindowFocusChangedEvent(boolean ignore) {
        this.ignoreWindowFocusChanges = ignore;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (!ignoreWindowFocusChanges) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}

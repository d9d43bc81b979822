package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * A list that asks for the next page when scrolled to its end, showing "loading" in its footer
 * until the owner finishes the load; after showNoMore it asks no more (until reset) and the footer
 * shows the no-more text (an empty text hides the footer).
 */
public class LoadingMoreListView extends ListView {

    public interface OnLoadMoreListener {
        void onLoadMore(LoadingMoreListView view);
    }

    private final TextView footer;
    private OnLoadMoreListener listener;
    private boolean loading;
    private boolean noMore;
    private String noMoreText;

    public LoadingMoreListView(Context context) {
        this(context, null);
    }

    public LoadingMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        noMoreText = context.getString(R.string.shared_no_more);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        footer.setTextColor(0xFF999999);
        int padding = Math.round(14 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(0, padding, 0, padding);
        footer.setVisibility(GONE);
        addFooterView(footer, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (total > getFooterViewsCount() && first + visible >= total) {
                    loadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    /** Asks the listener for the next page, unless a load runs or there is no more. */
    public void loadMore() {
        if (loading || noMore || listener == null) {
            return;
        }
        loading = true;
        footer.setText(R.string.shared_loading);
        footer.setVisibility(VISIBLE);
        listener.onLoadMore(this);
    }

    public boolean isLoading() {
        return loading;
    }

    public void finishLoading() {
        loading = false;
        if (!noMore) {
            footer.setVisibility(GONE);
        }
    }

    public void finishLoadMore() {
        finishLoading();
    }

    public void finishLoadingMore() {
        finishLoading();
    }

    public void setNoMoreText(String text) {
        noMoreText = text;
        if (noMore) {
            showNoMore(text);
        }
    }

    /** The end of the list; a null text keeps the current no-more text. */
    public void showNoMore(String text) {
        if (text != null) {
            noMoreText = text;
        }
        noMore = true;
        loading = false;
        footer.setText(noMoreText);
        footer.setVisibility(noMoreText == null || noMoreText.isEmpty() ? GONE : VISIBLE);
    }

    public void reset() {
        loading = false;
        noMore = false;
        footer.setVisibility(GONE);
    }
}

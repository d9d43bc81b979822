// Sticky list headers stand-in (the package the app names is not served): a list whose top shows
// the header of the section in view.
package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A ListView of the adapter's rows under a header that shows the section of the first visible
 * row (while headers are sticky). Index scrolling turns on the list's fast scroll.
 */
public class StickyListHeadersListView extends FrameLayout {

    private final ListView list;
    private final FrameLayout headerHolder;
    private StickyListHeadersAdapter adapter;
    private boolean headersSticky = true;
    private boolean drawingListUnderHeader;
    private View header;
    private long headerId = Long.MIN_VALUE;

    public StickyListHeadersListView(Context context) {
        this(context, null);
    }

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        headerHolder = new FrameLayout(context);
        addView(headerHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateHeader(firstVisibleItem);
            }
        });
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        this.adapter = adapter;
        headerId = Long.MIN_VALUE;
        list.setAdapter(adapter);
        updateHeader(0);
    }

    public StickyListHeadersAdapter getAdapter() {
        return adapter;
    }

    /** The list that holds the rows. */
    public ListView getWrappedList() {
        return list;
    }

    public void setAreHeadersSticky(boolean sticky) {
        this.headersSticky = sticky;
        updateHeader(list.getFirstVisiblePosition());
    }

    public boolean areHeadersSticky() {
        return headersSticky;
    }

    /** With true the rows start at the top, under the header; else below it. */
    public void setDrawingListUnderStickyHeader(boolean under) {
        this.drawingListUnderHeader = under;
        list.setPadding(0, under || header == null ? 0 : header.getMeasuredHeight(), 0, 0);
    }

    public void setIndexScrollEnabled(boolean enabled) {
        list.setFastScrollEnabled(enabled);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    private void updateHeader(int firstVisible) {
        if (!headersSticky || adapter == null || adapter.getCount() == 0 || firstVisible >= adapter.getCount()) {
            headerHolder.removeAllViews();
            header = null;
            headerId = Long.MIN_VALUE;
            return;
        }
        long id = adapter.getHeaderId(firstVisible);
        if (id == headerId && header != null) {
            return;
        }
        headerId = id;
        View shown = adapter.getHeaderView(firstVisible, header, headerHolder);
        if (shown != header) {
            headerHolder.removeAllViews();
            if (shown != null) {
                headerHolder.addView(shown);
            }
        }
        header = shown;
        setDrawingListUnderStickyHeader(drawingListUnderHeader);
    }
}

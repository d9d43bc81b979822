package com.sollenex.android.publictimeline.ui.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.sollenex.android.R;

/**
 * The timeline's load-more row: loading, failed (tap to retry) and end of data.
 */
public class PublicTimelineLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.public_timeline_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.timeline_load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.timeline_load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.timeline_load_more_end;
    }
}

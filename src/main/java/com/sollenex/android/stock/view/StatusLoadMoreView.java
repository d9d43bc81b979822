package com.sollenex.android.stock.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.sollenex.android.R;

/**
 * The load-more row under status lists: "loading", "tap to retry" after a failure, and "no more"
 * at the end.
 */
public class StatusLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.shared_status_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.shared_load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.shared_load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.shared_load_more_end;
    }
}

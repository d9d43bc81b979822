// Replacement for SmartRefreshLayout 1.x (not served by any registry): a load-more footer.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    /** Told whether all data is loaded; returns true when the footer shows that itself. */
    boolean setNoMoreData(boolean noMoreData);
}

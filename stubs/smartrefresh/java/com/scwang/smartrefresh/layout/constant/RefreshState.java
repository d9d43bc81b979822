// Replacement for SmartRefreshLayout 1.x (not served by any registry): the layout's states.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None(false), PullDownToRefresh(false), PullUpToLoad(false), PullDownCanceled(false), PullUpCanceled(false),
    ReleaseToRefresh(false), ReleaseToLoad(false), RefreshReleased(true), LoadReleased(true), Refreshing(true),
    Loading(true), RefreshFinish(false), LoadFinish(false);

    /** Whether the layout is open at its header or footer: released, refreshing or loading. */
    public final boolean isOpening;

    RefreshState(boolean isOpening) {
        this.isOpening = isOpening;
    }
}

// Replacement for SmartRefreshLayout 1.x (not served by any registry): the layout as its header and footer see it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();
}

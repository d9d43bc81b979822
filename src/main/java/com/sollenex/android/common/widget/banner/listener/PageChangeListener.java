package com.sollenex.android.common.widget.banner.listener;

import android.support.v7.widget.RecyclerView;

/**
 * 页面切换监听接口
 */
public interface PageChangeListener {


    /**
     * 滚动状态变化
     */
    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    /**
     * 滚动中
     */
    void onScrolled(RecyclerView recyclerView, int dx, int dy);

    /**
     * 选中页面
     */
    void onPageSelected(int index);

}

package com.sollenex.android.common.widget.banner.holder;

import android.view.View;

/**
 * 创建holder Interface，用来自定制holder
 */
public interface HolderCreator {


    /**
     * 获得holder实例
     * @param targetView item view
     */
    BannerViewHolder createHolder(View targetView);

    /**
     * 获得item自定义布局Id
     * @return Int
     */
    int getLayoutId();
}

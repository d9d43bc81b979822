/*
 * Base holder for banner items: the constructor passes the item view to initView, which runs
 * before any subclass field initializers, and bindData takes one item's data.
 */
package com.sollenex.android.common.widget.banner.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 创建自定义Holder必须继承BannerViewHolder
 */
public abstract class BannerViewHolder<T> extends RecyclerView.ViewHolder{

    public BannerViewHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    /**
     * 初始化view控件
     * @param itemView 指定ViewHolder的view
     */
    protected abstract void initView(View itemView);

    /**
     * 在这里添加数据逻辑
     * @param data 指定ViewHolder的数据
     */
    public abstract void bindData(T data);
}

package com.sollenex.android.base;

import com.sollenex.android.base.util.ToastUtils;

import rx.e_2;

/**
 * 错误交给ToastUtils处理，忽略完成事件
 */
public abstract class SilentSubscriber<T> extends e_2<T> {
    /**
     * Every error goes to ToastUtils.showError; subclasses need not handle errors themselves.
     */
    @Override
    public void a(Throwable e) {
        ToastUtils.showError(e);
    }

    @Override
    public void a() {
        // no op
    }
}

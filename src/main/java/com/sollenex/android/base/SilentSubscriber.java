package com.sollenex.android.base;

import com.sollenex.android.base.util.ToastUtils;

import rx.Subscriber;

/**
 * 错误交给ToastUtils处理，忽略完成事件
 */
public abstract class SilentSubscriber<T> extends Subscriber<T> {
    /**
     * Every error goes to ToastUtils.showError; subclasses need not handle errors themselves.
     */
    @Override
    public void onError(Throwable e) {
        ToastUtils.showError(e);
    }

    @Override
    public void onCompleted() {
        // no op
    }

    /** Each item goes to onEvent, for subscribers that take it under that name. */
    @Override
    public void onNext(T t) {
        onEvent(t);
    }

    public void onEvent(T t) {
    }
}

/*
 * Base fragment that defers setup to lazyInit and tracks visibility in isVisibleToUser through
 * onVisible and onInvisible. lazyInit runs once per instance, at whichever comes first: view
 * creation or the fragment becoming visible. Subclasses override the empty hooks and must call
 * super in the @CallSuper ones so the flag stays current.
 */
package com.sollenex.android.foundation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 懒加载的Fragment基类
 */
public abstract class LazyLoadFragment extends Fragment {
    public boolean isVisibleToUser = false;
    protected boolean isLazyInitialized = false;

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The flag is shared with setUserVisibleHint, so whichever runs first calls lazyInit and
        // the other skips it; onViewReady still runs on every view creation.
        if (!isLazyInitialized) {
            lazyInit();
            isLazyInitialized = true;
        }
        onViewReady();
    }

    /**
     * 用于懒加载
     * <p>
     * 可见且 isLazyInitialized 为 false 时，执行 lazyInit() 回调
     *
     * @param isVisibleToUser 是否可见
     */
    @CallSuper
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!isLazyInitialized) {
                lazyInit();
                isLazyInitialized = true;
            }
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching counts as visible and detaching as invisible, regardless of the visibility
        // hint.
        onVisible();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onInvisible();
    }

    /**
     * 懒加载的回调方法
     */
    protected void lazyInit() {

    }

    /**
     * 调用时，view 已创建完成
     */
    protected void onViewReady() {

    }

    /**
     * 对用户可见
     */
    @CallSuper
    protected void onVisible() {
        isVisibleToUser = true;
    }

    /**
     * 对用户不可见
     */
    @CallSuper
    protected void onInvisible() {
        isVisibleToUser = false;
    }

}

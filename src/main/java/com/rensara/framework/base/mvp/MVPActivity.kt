/*
 * Links a presenter to the activity lifecycle. The presenter is attached in initListener, which
 * runs between initView and initData. It is told of resume and pause, and it is detached in
 * onDestroy before BaseActivity disposes its own subscriptions. onCreate throws if the activity
 * does not implement MvpView.
 */
package com.rensara.framework.base.mvp

import android.support.annotation.CallSuper

abstract class MVPActivity<P : BasePresenter<V>, V : MvpView> : BaseActivity() {

    private val presenterLazy by lazy(::createPresenter)

    /**
     * Reading the lazy delegate in this initializer makes createPresenter run while the activity
     * object is being constructed.
     */
    val presenter: P = presenterLazy

    protected abstract fun createPresenter(): P

    @CallSuper
    override fun initListener() {
        if (this is MvpView) {
            @Suppress("UNCHECKED_CAST")
            presenter?.attachView(this as V)
        } else {
            throw NotImplementedError("Viewer not implemented")
        }
    }

    @CallSuper
    override fun onDestroy() {
        presenter?.detachView(false)
        super.onDestroy()
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        presenter?.onResume()
    }

    @CallSuper
    override fun onPause() {
        presenter?.onPause()
        super.onPause()
    }
}

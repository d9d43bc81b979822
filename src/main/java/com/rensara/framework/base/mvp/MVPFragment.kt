/*
 * Links a presenter to the fragment's view lifecycle. The presenter is created on first access and
 * attached in initView each time a view is made. It is detached in onDestroyView with the
 * retainInstance value, and attaching again renews its disposables. onCreate throws unless the
 * fragment implements MvpView.
 */
package com.rensara.framework.base.mvp

import android.os.Bundle
import android.support.annotation.CallSuper
import java.util.HashMap

abstract class MVPFragment<P : BasePresenter<V>, V : MvpView> : LazyFragment() {

    private var viewCache: HashMap<Any?, Any?>? = null

    val presenter: P by lazy(::createPresenter)

    protected abstract fun createPresenter(): P

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (this !is MvpView) {
            throw NotImplementedError("Viewer not implemented")
        }
    }

    // LazyFragment.onViewCreated runs this before lazyLoad, so the presenter has its view first.
    @CallSuper
    @Suppress("UNCHECKED_CAST")
    override fun initView() {
        presenter.attachView(this as V)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.detachView(retainInstance)
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

}

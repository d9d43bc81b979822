/*
 * Keeps the MVP view only through a weak reference, so view returns null once it is detached or
 * collected. The presenter also owns a CompositeDisposable that detachView disposes, and
 * attachView replaces a disposed container so the same presenter can be attached again.
 */
package com.rensara.framework.base.mvp

import android.support.annotation.CallSuper
import io.reactivex.disposables.CompositeDisposable
import java.lang.ref.WeakReference

abstract class BasePresenter<V : MvpView> {

    private var viewRef: WeakReference<V>? = null

    private var resumed = false

    private var disposables = CompositeDisposable()

    protected fun disposeAll() {
        if (!disposables.isDisposed) disposables.dispose()
    }

    val view: V?
        get() = viewRef?.get()

    @CallSuper
    open fun attachView(view: V) {
        viewRef = WeakReference(view)
        if (disposables.isDisposed) {
            disposables = CompositeDisposable()
        }
    }

    @CallSuper
    open fun detachView(flag: Boolean) {
        disposeAll()
        viewRef?.clear()
        viewRef = null
    }

    open fun onResume() {
        resumed = true
    }

    open fun onPause() {
        resumed = false
    }
}

/*
 * Gives activities a fixed start-up order and one RxJava container for their subscriptions.
 * onCreate is final and calls onPreCreate, initView, initListener and initData in that order, so
 * subclasses work through these hooks instead of overriding onCreate. Anything passed to
 * addDisposable or addNullableDisposable is disposed together in onDestroy. Swipe-back is attached
 * in onPostCreate unless isSwipeBackEnabled returns false.
 */
package com.rensara.framework.base.mvp

import android.graphics.Color
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import com.rensara.framework.base.swipe.SwipeBackUtil
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {

    private var disposables = CompositeDisposable()

    abstract fun initView()

    abstract fun initData()

    protected open fun onPreCreate() {}

    protected open fun initListener() {}

    protected open fun isSwipeBackEnabled(): Boolean {
        return true
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A disposed CompositeDisposable disposes anything added to it straight away, so a fresh
        // one is made before the hooks can register work.
        if (disposables.isDisposed) {
            disposables = CompositeDisposable()
        }

        onPreCreate()
        initView()
        initListener()
        initData()
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        clearDisposables()
    }

    protected fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    protected fun clearDisposables() {
        if (!disposables.isDisposed) disposables.dispose()
    }

    @CallSuper
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (isSwipeBackEnabled()) {
            SwipeBackUtil.getInstance().attach(this)
        }
    }

    fun addNullableDisposable(disposable: Disposable?) {
        disposable?.let {
            this.addDisposable(it)
        }
    }

    protected fun setTransparentStatusBar() {
        // The translucent flag is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added so that
        // statusBarColor takes effect, and the layout flags let content draw under the status bar.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        val decorView = window.decorView
        val flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        decorView.systemUiVisibility = flag
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
    }
}

/*
 * Inflates getLayoutId, runs initView each time its view is created and calls lazyLoad at most
 * once per instance. The load happens on whichever comes first: view creation or a visible hint
 * from setUserVisibleHint. The loaded flag is never reset, so a recreated view does not load
 * again. onShow and onHide come from both the visibility hint and attach or detach, so either one
 * can fire twice in a row.
 */
package com.rensara.framework.base.mvp

import android.content.Context
import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.util.HashMap

abstract class LazyFragment : Fragment() {

    private var loaded = false
    abstract fun getLayoutId(): Int
    private var viewCache: HashMap<Any?, Any?>? = null

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // A fragment that never receives a visibility hint gets its single load through this
        // check.
        if (!loaded) {
            lazyLoad()
            loaded = true
        }
        onAfterViewCreated()
    }

    @CallSuper
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // onShow fires whenever the fragment becomes visible, after the first load if still pending.
        // Becoming hidden goes to onHide.
        if (isVisibleToUser) {
            if (!loaded) {
                lazyLoad()
                loaded = true
            }
            onShow()
        } else {
            onHide()
        }
    }

    @CallSuper
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        onShow()
    }

    @CallSuper
    override fun onDetach() {
        super.onDetach()
        onHide()
    }

    open fun initView() {
    }

    protected open fun onShow() {}

    protected open fun onHide() {}

    protected open fun lazyLoad() {}

    protected open fun onAfterViewCreated() {}

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}

/*
 * Gives each view implementation a context found from its runtime type, which ViewHelper.showToast
 * uses to show a short toast.
 */
package com.rensara.framework.base.mvp

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.view.View
import android.widget.Toast

interface MvpView {

    val context: Context?
        get() = ViewHelper.resolveContext(this)

    class ViewHelper {
        companion object {
            fun showToast(c: MvpView, msg: String) {
                c.context?.let {
                    Toast.makeText(it, msg, Toast.LENGTH_SHORT).show()
                }
            }

            /**
             * An Activity is its own context, and a support-library Fragment or a View gives its
             * own context. Any other type gets null, and showToast then shows nothing.
             */
            fun resolveContext(c: MvpView): Context? = when (c) {
                is Activity -> c
                is Fragment -> (c as Fragment).context
                is View -> (c as View).context
                else -> null
            }
        }
    }

}

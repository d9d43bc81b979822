/*
 * Keeps builder settings for an alert dialog: a weakly held context, a theme style resource that
 * defaults to the alert style, and one action callback.
 */
package com.rensara.design.dialog

import android.content.Context
import android.support.annotation.StyleRes
import com.rensara.design.R
import java.lang.ref.WeakReference

class SnowballAlertDialog {
    class Builder(context: Context) {
        private val contextRef = WeakReference(context)
        @StyleRes
        private var themeResId = R.style.DesignSnowball_Dialog_Alert
        private var positiveAction: ((SnowballAlertDialog) -> Unit) = {}


    }
}

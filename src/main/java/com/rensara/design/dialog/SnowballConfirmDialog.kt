/*
 * Keeps builder settings for a confirm dialog: a weakly held context, a theme style resource that
 * defaults to the confirm style, and positive and negative actions.
 */
package com.rensara.design.dialog

import android.content.Context
import android.support.annotation.StyleRes
import com.rensara.design.R
import java.lang.ref.WeakReference

class SnowballConfirmDialog {
    class Builder(context: Context) {
        private val contextRef = WeakReference(context)
        @StyleRes
        private var themeResId = R.style.DesignSnowball_Dialog_Confirm
        private var positiveAction: ((SnowballConfirmDialog) -> Unit) = {}
        private var negativeAction: ((SnowballConfirmDialog) -> Unit) = {}


    }
}

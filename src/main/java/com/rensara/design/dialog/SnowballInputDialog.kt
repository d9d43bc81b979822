/*
 * Keeps builder settings for an input dialog: a weakly held context, the input style as its theme,
 * an input mode, and two actions.
 */
package com.rensara.design.dialog

import android.content.Context
import android.support.annotation.StyleRes
import com.rensara.design.R
import java.lang.ref.WeakReference

class SnowballInputDialog {
    class Builder(context: Context) {
        private val contextRef = WeakReference(context)
        @StyleRes
        private var themeResId = R.style.DesignSnowball_Dialog_Input
        /**
         * Starts at 1001, the code that TextInputView maps to plain text mode.
         */
        private var inputMode = 1001
        private var positiveAction: ((SnowballInputDialog, String) -> Unit) = { _, _ -> }
        private var negativeAction: ((SnowballInputDialog) -> Unit) = {}
    }

}

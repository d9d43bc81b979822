/*
 * Keeps builder settings for a tip dialog: a weakly held context, the tip style as its theme, and
 * one action callback.
 */
package com.rensara.design.dialog

import android.content.Context
import android.support.annotation.StyleRes
import com.rensara.design.R
import java.lang.ref.WeakReference

/**
 * 提示对话框
 */
class SnowballTipDialog {
    class Builder(context: Context) {
        private val contextRef = WeakReference(context)
        @StyleRes
        private var themeResId = R.style.DesignSnowball_Dialog_Tip
        private var positiveAction: ((SnowballTipDialog) -> Unit) = {}
    }
}

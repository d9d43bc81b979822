/*
 * An autocomplete text field that passes the hint of its TextInputLayout to the keyboard when the
 * field has no hint of its own.
 */
package com.rensara.design.input

import android.content.Context
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.AppCompatAutoCompleteTextView
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection

class AutoCompleteInput : AppCompatAutoCompleteTextView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val inputConnection = super.onCreateInputConnection(outAttrs)
        // The hint is copied only when a connection exists, hintText is still unset, and the
        // direct parent is a TextInputLayout. In every other case outAttrs is left as it is and
        // the connection is returned unchanged, including a null one.
        if (inputConnection != null && outAttrs.hintText == null) {
            val textInputLayout = parent
            if (textInputLayout is TextInputLayout) {
                outAttrs.hintText = textInputLayout.hint
            }
        }
        return inputConnection
    }

}

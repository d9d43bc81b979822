/*
 * Wraps an AutoCompleteInput in a TextInputLayout inside a LinearLayout, and exposes text, hint,
 * tip, warning, a counter limit, a line limit and an input mode as properties. The constructor
 * inflates the layout, then passes the XML attributes through the property setters, then calls
 * setup to attach a text watcher and apply the input mode. Tip and warning share the layout's
 * single error slot and differ only in text appearance, so whichever was set last is the one
 * shown. After each edit, the watcher tells the listener whether the length is over maxLimit, or
 * clears the warning if no listener is set.
 */
package com.rensara.design.input

import android.content.Context
import android.support.annotation.IntDef
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.rensara.design.R
import com.rensara.design.util.ViewInflater

/**
 * 支持多行与带字数限制的输入view，将{Edittext}直接包裹于{TextInputLayout}
 *
 */
class TextInputView : LinearLayout {
    /**
     * Both views are assigned right after inflation in the constructor, before the attribute
     * setters use them.
     */
    private lateinit var inputLayout: TextInputLayout
    private lateinit var editText: AutoCompleteInput
    /**
     * Holds the inflated field's own input type so that text mode can restore it.
     */
    private var defaultInputType = InputType.TYPE_CLASS_TEXT
    var listener: OnTextChangedListener? = null

    var editable = true
        set(value) {
            field = value
            editText.isFocusable = value
            editText.isFocusableInTouchMode = value
        }

    var errorEnable = true
        set(value) {
            field = value
            inputLayout.isErrorEnabled = value
        }
    /**
     * Any value outside the four Mode codes leaves the current input type unchanged.
     */
    var inputMode: Int = 1001
        set(value) {
            field = value
            applyInputMode()
        }

    var hint: String?
        get() {
            return "${inputLayout.hint}"
        }
        set(value) {
            inputLayout.hint = value
        }

    var text: String
        get() {
            return editText.text.toString()
        }
        set(value) {
            // The cursor is placed after the last character, for example at index 5 for "hello".
            editText.setText(value)
            editText.setSelection(value.length)
        }

    /**
     * The getter reads back whatever error the layout currently shows, and that may be a warning
     * rather than the tip.
     */
    var tip: String = ""
        get() {
            return "${inputLayout.error}"
        }
        set(value) {
            // Setting the same tip again still shows it after a warning has replaced it, because
            // the error then no longer matches.
            if (field == value && (value.isEmpty() || "${inputLayout.error}" == value)) return
            field = value
            // The tip appearance is applied before the text, and an empty value clears the error.
            inputLayout.setErrorTextAppearance(R.style.DesignSnowball_TextInputTip)
            inputLayout.error = if (field.isEmpty()) null else field
        }

    var warning: String = ""
        get() {
            return "${inputLayout.error}"
        }
        set(value) {
            // This skips only when the same warning is still the message shown.
            if (field == value && (value.isEmpty() || "${inputLayout.error}" == value)) return
            field = value
            inputLayout.setErrorTextAppearance(R.style.DesignSnowball_TextInputError)
            inputLayout.error = if (field.isEmpty()) null else field
        }

    /**
     * A value of 0 or below turns the counter off; for example, 140 enables a counter of 140.
     */
    var maxLimit = -1
        set(value) {
            field = value
            inputLayout.counterMaxLength = field
            inputLayout.isCounterEnabled = value > 0
        }

    /**
     * Only positive values are passed on, so 0 or -1 keeps the field's current line limit.
     */
    var maxLines = -1
        set(value) {
            field = value
            if (field > 0) editText.maxLines = field
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        ViewInflater.inflate(context, R.layout.design_view_text_input, this, true).run {
            inputLayout = findViewById<View>(R.id.layout_text_input) as TextInputLayout
            editText = findViewById<View>(R.id.edt_input) as AutoCompleteInput
            defaultInputType = editText.inputType
        }

        // DesignTheme is the default style. If max_lines or max_limit is missing, it defaults to
        // 0, which leaves that limit off.
        context.theme.obtainStyledAttributes(attrs, R.styleable.TextInputView, 0, R.style.DesignTheme).apply {
            try {
                errorEnable = getBoolean(R.styleable.TextInputView_error_enable, true)
                maxLines = getInteger(R.styleable.TextInputView_max_lines, 0)
                maxLimit = getInt(R.styleable.TextInputView_max_limit, 0)
                hint = getString(R.styleable.TextInputView_hint)
                editable = getBoolean(R.styleable.TextInputView_editable, true)
            } finally {
                recycle()
            }
        }

        // Runs after the attributes are read. At this point inputMode is still 1001, so the field
        // is reset to its inflated input type.
        setup()
    }

    private fun setup() {
        addTextWatcher()
        applyInputMode()
    }

    private fun addTextWatcher() {
        editText.addTextChangedListener(object : TextWatcher {
            // With maxLimit 10, an 11-character text reports over as true, and a null Editable
            // counts as length 0. If a listener is set, the listener decides what warning to show.
            override fun afterTextChanged(edit: Editable?) {
                var over = false
                // a limit of 0 or less means no limit
                if (maxLimit > 0 && (edit?.length ?: 0) > maxLimit) {
                    over = true
                }
                if (listener == null) warning = ""
                listener?.onTextChanged2(this@TextInputView, edit?.toString(), over)
            }

            override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, coutn: Int) {

            }
        })
    }

    private fun applyInputMode() {
        when (inputMode) {
            1001 -> applyTextMode()
            1002 -> applyEmailMode()
            1003 -> applyPasswordMode()
            1004 -> applyNumberMode()
        }
    }

    private fun applyEmailMode() {
        // Email mode and number mode leave the password toggle as it was; only text mode turns it
        // off.
        editText.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or InputType.TYPE_CLASS_TEXT
    }

    private fun applyTextMode() {
        //default
        inputLayout.isPasswordVisibilityToggleEnabled = false
        editText.inputType = defaultInputType
    }

    private fun applyPasswordMode() {
        editText.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
        inputLayout.isPasswordVisibilityToggleEnabled = true
    }

    private fun applyNumberMode() {
        editText.inputType = InputType.TYPE_CLASS_NUMBER
    }

    /**
     * Lint checks annotated ints against the four codes that applyInputMode handles. The inputMode
     * property itself does not carry this annotation.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(1001, 1002, 1003, 1004)
    annotation class Mode

    interface OnTextChangedListener {
        /**
         * 输入内容实时返回
         *
         * @param view 输入view实例
         * @param text 当前输入内容
         * @param over 是否超出了最大限制,默认将自动填充warning文本为空
         */
        fun onTextChanged2(view: TextInputView, text: String?, over: Boolean)
    }

    companion object

}

/*
 * A modal text-entry dialog with a title, subtitle, input field, clear icon and two buttons,
 * reporting button taps to a caller-supplied Listener. Each edit runs the text watcher. Empty text
 * hides the clear icon and greys out the right button. Non-empty text shows the icon and enables
 * the right button only if the listener judges the trimmed text valid. If the listener rejects the
 * raw text, trailing characters are removed. The setters configure the views after construction,
 * and neither button dismisses the dialog itself.
 */
package com.sollenex.android.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.DrawableUtils;
import com.sollenex.android.commonui.base.ResourceUtils;

public class InputTextDialog extends Dialog {

    private EditText inputEditText;
    private TextView titleView;
    private TextView subTitleView;
    private ImageView deleteButton;
    private TextView leftButton;
    private TextView rightButton;

    /**
     * Stays null until setListener is called. Each handler checks it, so without a listener the
     * buttons do nothing and the right button never becomes enabled.
     */
    private Listener listener;

    /**
     * isValidInput receives trimmed text and only drives the right button's state, while
     * isInputAcceptable receives the untrimmed text and decides whether characters get deleted.
     */
    public interface Listener {
        void onLeftClick();     /** 左按钮点击事件 */

        boolean isValidInput(String input);     /** 确定输入合法性*/

        void onRightClick(String input);    /** 右按钮点击事件 */

        boolean isInputAcceptable(String input);    /** 限制特殊输入 */
    }

    public InputTextDialog(Context context) {
        super(context);
        // Must run before setContentView below, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A fully transparent window background, so only the layout's container background is
        // visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        setContentView(R.layout.input_text_dialog);

        View containerView = findViewById(R.id.dialog_input_container);
        if (AppEngine.getInstance().isNightMode()) {
            containerView.setBackgroundColor(ResourceUtils.getColor(R.color.blk_level8_night));
        } else {
            DrawableUtils.setBackground(containerView, ResourceUtils.getDrawable(R.drawable.cell_bg_with_stroke_selector));
        }

        titleView = (TextView) findViewById(R.id.dialog_title);
        subTitleView = (TextView) findViewById(R.id.dialog_sub_title);

        leftButton = (TextView) findViewById(R.id.bt_left);
        rightButton = (TextView) findViewById(R.id.bt_right);
        inputEditText = (EditText) findViewById(R.id.dialog_input_text);
        deleteButton = (ImageView) findViewById(R.id.dialog_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputEditText.setText("");
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The text is trimmed before it is handed over, so "  abc " arrives as "abc".
                    // The dialog stays open, and the caller decides when to dismiss it.
                    String input = inputEditText.getText().toString().trim();
                    listener.onRightClick(input);
                }
            }
        });

        // Field initializers run before the constructor body, so textWatcher is already assigned
        // here even though it is declared further down.
        inputEditText.addTextChangedListener(textWatcher);
        setCanceledOnTouchOutside(false);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text: the right button is disabled and greyed out, and the clear icon is
            // hidden.
            if (TextUtils.isEmpty(s)) {
                rightButton.setClickable(false);
                rightButton.setTextColor(ResourceUtils.getColor(R.color.gray));
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
                // Validity is judged on trimmed text, so input of only spaces shows the clear icon
                // while the listener sees "".
                if (null != listener && listener.isValidInput(s.toString().trim())) {
                    rightButton.setClickable(true);
                    rightButton.setTextColor(ResourceUtils.getColor(R.color.blu_level2));
                } else {
                    rightButton.setClickable(false);
                    rightButton.setTextColor(ResourceUtils.getColor(R.color.gray));
                }

                if (null != listener && !listener.isInputAcceptable(s.toString())) {
                    // Only the final character is removed. Editing the Editable inside
                    // afterTextChanged fires the watcher again, so deletion repeats from the end
                    // until the listener accepts the text or it becomes empty, for example "ab#"
                    // becomes "ab".
                    inputEditText.getText().delete(s.length() - 1, s.length());
                }
            }
        }
    };

    /**
     * The watcher reads the listener only when the text changes, so set it before setText;
     * otherwise the right button keeps its state from the earlier evaluation.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void setHint(String text) {
        inputEditText.setHint(text);
    }

    public void setText(String text) {
        inputEditText.setText(text);
        // Places the cursor after the last character, so null text throws a NullPointerException
        // here.
        inputEditText.setSelection(text.length());
    }

    public void setLeftText(String text) {
        leftButton.setText(text);
    }

    public void setRightText(String text) {
        rightButton.setText(text);
    }

    public void setInputType(int inputType) {
        inputEditText.setInputType(inputType);
    }

    /**
     * Replaces any filters already on the field instead of adding to them.
     */
    public void setFilters(InputFilter[] filters) {
        inputEditText.setFilters(filters);
    }
}

/*
 * Input dialog with title, optional subtitle, edit field, unit label and two buttons, whose
 * decisions all come from an InputSettingListener. A text watcher re-checks the text after every
 * edit to set the right button's clickable state and color and to drop characters the listener
 * rejects. The left button calls onLeftClick and the right one passes the trimmed text to
 * onRightClick; neither closes the dialog, so dismissal is left to the caller.
 */
package com.sollenex.android.commonui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.base.ResourceUtils;

public class InputSettingDialog extends Dialog {

    private InputSettingListener listener;
    private TextView titleView;
    private TextView subTitleView;
    private TextView leftButton;
    private TextView rightButton;
    private EditText inputEdit;
    private TextView unitView;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text leaves the right button unclickable and gray; with no listener set,
            // non-empty text does too.
            if (TextUtils.isEmpty(s)) {
                rightButton.setClickable(false);
                rightButton.setTextColor(ResourceUtils.getColor(R.color.gray));
            } else {
                if (listener != null && listener.isValid(s.toString().trim())) {
                    rightButton.setClickable(true);
                    rightButton.setTextColor(ResourceUtils.getColor(R.color.blu_level2));
                } else {
                    rightButton.setClickable(false);
                    rightButton.setTextColor(ResourceUtils.getColor(R.color.gray));
                }
                // isInputAllowed sees the untrimmed text, and on false only the last character is
                // removed, even if the edit was in the middle or a paste; that delete runs this
                // watcher again, so the check repeats on shorter text until it passes or the field
                // is empty.
                if (listener != null && !listener.isInputAllowed(s.toString())) {
                    inputEdit.getText().delete(s.length() - 1, s.length());
                }
            }
        }
    };

    public InputSettingDialog(Context context) {
        super(context);

        // The window feature must be requested before setContentView, so these lines keep this
        // order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window lets the layout's own background give the dialog its shape.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        setContentView(R.layout.input_setting_dialog);

        titleView = (TextView) findViewById(R.id.dialog_title);
        subTitleView = (TextView) findViewById(R.id.dialog_sub_title);
        leftButton = (TextView) findViewById(R.id.bt_left);
        rightButton = (TextView) findViewById(R.id.bt_right);
        inputEdit = (EditText) findViewById(R.id.dialog_input_text);
        unitView = (TextView) findViewById(R.id.dialog_unit);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });
        // setOnClickListener also makes the right button clickable, so it stays enabled until the
        // first edit runs the watcher.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    String input = inputEdit.getText().toString().trim();
                    listener.onRightClick(input);
                }
            }
        });
        inputEdit.addTextChangedListener(textWatcher);
        // Outside touches do not close the dialog; the back key still can unless the caller
        // changes that.
        setCanceledOnTouchOutside(false);
    }

    public void setListener(InputSettingListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setSubTitle(String text) {
        subTitleView.setVisibility(View.VISIBLE);
        subTitleView.setText(text);
    }

    public void setHint(String hint) {
        inputEdit.setHint(hint);
    }

    public void setLeftText(String left) {
        leftButton.setText(left);
    }

    public void setRightText(String right) {
        rightButton.setText(right);
    }

    public void setInputType(int inputType) {
        inputEdit.setInputType(inputType);
    }

    public void hideUnit() {
        unitView.setVisibility(View.GONE);
    }

    /**
     * Replaces the field's whole filter array rather than adding to it.
     */
    public void setFilters(InputFilter[] filters) {
        inputEdit.setFilters(filters);
    }

    /**
     * isValid gets the trimmed text and decides the right button's state; isInputAllowed gets the
     * raw text and a false result removes its last character.
     */
    public interface InputSettingListener {

        void onLeftClick();

        void onRightClick(String result);

        boolean isValid(String input);

        boolean isInputAllowed(String input);
    }
}

/*
 * Free-text input dialog with a clear icon, styled for day or night once at construction from the
 * stored night-mode flag. After each edit a text watcher shows the clear icon only for non-empty
 * text, enables the right button only when the listener's isValid accepts the trimmed text, and
 * drops the last character when isInputAllowed rejects the raw text. Button clicks are forwarded
 * to the InputTextListener without closing the dialog.
 */
package com.sollenex.android.commonui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.commonui.R;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.base.util.ViewUtils;

public class InputTextDialog extends Dialog {

    private InputTextListener listener;
    private TextView titleView;
    private TextView subTitleView;
    private TextView leftButton;
    private TextView rightButton;
    private EditText inputEdit;
    private ImageView deleteIcon;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text hides the clear icon and disables the right button whether or not a
            // listener is set.
            if (TextUtils.isEmpty(s)) {
                rightButton.setClickable(false);
                rightButton.setTextColor(ResourceUtils.getColor(R.color.gray));
                deleteIcon.setVisibility(View.GONE);
            } else {
                deleteIcon.setVisibility(View.VISIBLE);
                if (listener != null && listener.isValid(s.toString().trim())) {
                    rightButton.setClickable(true);
                    rightButton.setTextColor(ResourceUtils.getColor(R.color.blu_level2));
                } else {
                    rightButton.setClickable(false);
                    rightButton.setTextColor(ResourceUtils.getColor(R.color.gray));
                }

                // Removing the last character re-enters this watcher, so rejection repeats until
                // the text is allowed or empty; an edit in the middle still loses the final
                // character.
                if (listener != null && !listener.isInputAllowed(s.toString())) {
                    inputEdit.getText().delete(s.length() - 1, s.length());
                }
            }
        }
    };

    public InputTextDialog(Context context) {
        super(context);

        // The feature request has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        setContentView(R.layout.input_text_dialog);
        View contentLayout = findViewById(R.id.dialog_input_container);
        // The theme is read only here, so toggling night mode while the dialog is open does not
        // restyle it.
        if (ThemeManager.getInstance().isNightMode(context)) {
            contentLayout.setBackgroundColor(ResourceUtils.getColor(R.color.blk_level8_night));
        } else {
            ViewUtils.setBackground(contentLayout, ResourceUtils.getDrawable(R.drawable.cell_bg_with_stroke_selector));
        }
        titleView = (TextView) findViewById(R.id.dialog_title);
        subTitleView = (TextView) findViewById(R.id.dialog_sub_title);
        leftButton = (TextView) findViewById(R.id.bt_left);
        rightButton = (TextView) findViewById(R.id.bt_right);
        inputEdit = (EditText) findViewById(R.id.dialog_input_text);
        deleteIcon = (ImageView) findViewById(R.id.dialog_delete);
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text runs the watcher with empty text, which hides this icon and
                // disables the right button.
                inputEdit.setText("");
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLeftClick();
                }
            }
        });
        // Registering this listener makes the right button clickable, so it stays enabled until
        // the first edit.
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
        // Outside touches do not dismiss the dialog.
        setCanceledOnTouchOutside(false);
    }

    public void setListener(InputTextListener listener) {
        this.listener = listener;
    }

    /**
     * isValid receives trimmed text and controls the right button; isInputAllowed receives raw
     * text and false removes its last character.
     */
    public interface InputTextListener {

        void onLeftClick();

        void onRightClick(String result);

        boolean isValid(String input);

        boolean isInputAllowed(String input);
    }
}

package com.sollenex.android.common.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The number keyboard of the order forms, shown at the bottom of the screen in place of the
 * system keyboard. Type 1 is the quantity keyboard (digits, "00" and the four position-ratio keys),
 * type 2 the price keyboard (digits, the decimal point and "next", which goes on to the
 * quantity). Digits, the point and delete edit the target field here; every key is then reported
 * to the listener with its code.
 */
public class StockKeyboard {

    public static final int TYPE_AMOUNT = 1;
    public static final int TYPE_PRICE = 2;

    /** Hides the keyboard (the code of the platform keyboard's cancel key). */
    public static final int KEYCODE_HIDE = -3;
    /** Deletes the character before the cursor (the platform keyboard's delete key). */
    public static final int KEYCODE_DELETE = -5;
    /** Appends "00"; the listener does the appending. */
    public static final int KEYCODE_DOUBLE_ZERO = 100013;
    /** Position ratios: all, 1/2, 1/3 and 1/4 of what may be traded. */
    public static final int KEYCODE_RATIO_ALL = 100020;
    public static final int KEYCODE_RATIO_HALF = 100021;
    public static final int KEYCODE_RATIO_THIRD = 100022;
    public static final int KEYCODE_RATIO_QUARTER = 100023;
    /** Goes on from the price to the quantity. */
    public static final int KEYCODE_NEXT = 100031;

    private static final Object[][] AMOUNT_KEYS = {
            {"1", (int) '1'}, {"2", (int) '2'}, {"3", (int) '3'}, {"全仓", KEYCODE_RATIO_ALL},
            {"4", (int) '4'}, {"5", (int) '5'}, {"6", (int) '6'}, {"1/2", KEYCODE_RATIO_HALF},
            {"7", (int) '7'}, {"8", (int) '8'}, {"9", (int) '9'}, {"1/3", KEYCODE_RATIO_THIRD},
            {"00", KEYCODE_DOUBLE_ZERO}, {"0", (int) '0'}, {"删除", KEYCODE_DELETE}, {"1/4", KEYCODE_RATIO_QUARTER},
            {"隐藏", KEYCODE_HIDE}};

    private static final Object[][] PRICE_KEYS = {
            {"1", (int) '1'}, {"2", (int) '2'}, {"3", (int) '3'}, {"删除", KEYCODE_DELETE},
            {"4", (int) '4'}, {"5", (int) '5'}, {"6", (int) '6'}, {"隐藏", KEYCODE_HIDE},
            {"7", (int) '7'}, {"8", (int) '8'}, {"9", (int) '9'}, {"下一项", KEYCODE_NEXT},
            {".", (int) '.'}, {"0", (int) '0'}};

    private final Activity activity;
    private final LinearLayout keyboardView;
    private int type;
    private int shownType = 0;
    private EditText target;
    private OnKeyClickListener keyClickListener;
    private OnKeyboardVisibilityListener visibilityListener;

    public StockKeyboard(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
        keyboardView = new LinearLayout(activity);
        keyboardView.setOrientation(LinearLayout.VERTICAL);
        keyboardView.setBackgroundColor(0xFFD8DCE2);
        keyboardView.setVisibility(View.GONE);
        // Taps on the keyboard's gaps must not reach the form below it.
        keyboardView.setClickable(true);
    }

    /**
     * Shows the keyboard of the type for the field, or switches an open keyboard to them.
     */
    public void show(int type, EditText target, OnKeyClickListener listener) {
        this.type = type;
        this.target = target;
        this.keyClickListener = listener;
        if (shownType != type) {
            buildKeys(type == TYPE_AMOUNT ? AMOUNT_KEYS : PRICE_KEYS);
            shownType = type;
        }
        // The field keeps its cursor but never calls up the system keyboard.
        target.setShowSoftInputOnFocus(false);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
        if (keyboardView.getParent() == null) {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            content.addView(keyboardView, params);
        }
        if (!isShowing()) {
            keyboardView.setVisibility(View.VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(true);
            }
        }
    }

    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        keyboardView.setVisibility(View.GONE);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(false);
        }
    }

    public boolean isShowing() {
        return keyboardView.getParent() != null && keyboardView.getVisibility() == View.VISIBLE;
    }

    public View getKeyboardView() {
        return keyboardView;
    }

    public int getType() {
        return type;
    }

    public void setOnKeyboardVisibilityListener(OnKeyboardVisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * Presses a key as a tap on it would.
     */
    public void pressKey(int keyCode) {
        EditText editText = target;
        if (editText != null) {
            Editable text = editText.getText();
            int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
            int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
            if (keyCode == KEYCODE_DELETE) {
                if (end > start) {
                    text.delete(start, end);
                } else if (start > 0) {
                    text.delete(start - 1, start);
                }
            } else if ((keyCode >= '0' && keyCode <= '9') || keyCode == '.') {
                text.replace(start, end, String.valueOf((char) keyCode));
            }
        }
        if (keyCode == KEYCODE_HIDE) {
            dismiss();
        }
        if (keyClickListener != null) {
            keyClickListener.onKeyClick(editText, keyCode);
        }
    }

    private void buildKeys(Object[][] keys) {
        keyboardView.removeAllViews();
        Context context = keyboardView.getContext();
        int gap = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, context.getResources().getDisplayMetrics()));
        int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics()));
        LinearLayout row = null;
        for (int i = 0; i < keys.length; i++) {
            if (i % 4 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                keyboardView.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            }
            final int code = (Integer) keys[i][1];
            TextView key = new TextView(context);
            key.setText((String) keys[i][0]);
            key.setGravity(Gravity.CENTER);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            key.setTextColor(0xFF222222);
            // Digit keys are white, function keys grey.
            boolean digit = (code >= '0' && code <= '9') || code == '.' || code == KEYCODE_DOUBLE_ZERO;
            key.setBackgroundColor(digit ? 0xFFFFFFFF : 0xFFB8BEC8);
            key.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pressKey(code);
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.setMargins(gap, gap, gap, gap);
            row.addView(key, params);
        }
    }

    public interface OnKeyClickListener {
        void onKeyClick(EditText editText, int keyCode);
    }

    public interface OnKeyboardVisibilityListener {
        void onVisibilityChanged(boolean isOpen);
    }
}

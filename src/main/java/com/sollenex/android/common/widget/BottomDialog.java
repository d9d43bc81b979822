package com.sollenex.android.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog across the bottom of the screen; not dismissible leaves it open on back and on a tap
 * outside.
 */
public class BottomDialog extends Dialog {

    public BottomDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}

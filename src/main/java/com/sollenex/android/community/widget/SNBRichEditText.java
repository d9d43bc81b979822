/*
 * Reports each selection change of the text field to one optional listener; setting a new listener
 * replaces the old one, and null stops the reports.
 */
package com.sollenex.android.community.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * The editor's text field; it tells its listener where the selection moved.
 */
public class SNBRichEditText extends AppCompatEditText {

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int start, int end);
    }

    private OnSelectionChangedListener selectionListener;

    public SNBRichEditText(Context context) {
        super(context);
    }

    public SNBRichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        selectionListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // The base class runs first, so the listener sees the selection once it is in effect; with
        // no listener set, the change goes nowhere.
        super.onSelectionChanged(selStart, selEnd);
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selStart, selEnd);
        }
    }
}

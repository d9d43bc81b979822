/*
 * The Builder collects the text view and two colours, and build applies them at once. It makes the
 * text selectable and sets the highlight colour. On Android Q and later it also tints the three
 * selection-handle drawables with the cursor colour. After construction the helper keeps the
 * values and does nothing more.
 */
package com.sollenex.android.common.widget.customerselect;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.TextView;

/**
 * Lets the reader select and copy a text view's text, with the selection and its handles in the
 * given colours.
 */
public class SNBSelectHelper {

    private final TextView textView;
    private final int highlightColor;
    private final int cursorColor;

    private SNBSelectHelper(Builder builder) {
        textView = builder.textView;
        highlightColor = builder.highlightColor;
        cursorColor = builder.cursorColor;
        textView.setTextIsSelectable(true);
        textView.setHighlightColor(highlightColor);
        // The handle getters exist only from Q on; earlier versions keep the system's handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tint(textView.getTextSelectHandle());
            tint(textView.getTextSelectHandleLeft());
            tint(textView.getTextSelectHandleRight());
        }
    }

    private void tint(Drawable handle) {
        if (handle != null) {
            // mutate gives this view its own drawable state, so the tint doesn't reach other views
            // sharing the same handle resource.
            handle.mutate().setTint(cursorColor);
        }
    }

    public static class Builder {
        private final TextView textView;
        /**
         * The default highlight is the cursor's blue at partial alpha.
         */
        private int highlightColor = 0x661E88E5;
        private int cursorColor = 0xFF1E88E5;

        public Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder setHighlightColor(int color) {
            highlightColor = color;
            return this;
        }

        public Builder setCursorColor(int color) {
            cursorColor = color;
            return this;
        }

        public SNBSelectHelper build() {
            return new SNBSelectHelper(this);
        }
    }
}

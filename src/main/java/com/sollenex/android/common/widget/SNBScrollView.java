package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The editor's scrolling area: the text, the pictures and the quoted status scroll as one.
 */
public class SNBScrollView extends ScrollView {

    public SNBScrollView(Context context) {
        super(context);
    }

    public SNBScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

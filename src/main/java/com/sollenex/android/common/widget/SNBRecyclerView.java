package com.sollenex.android.common.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The app's RecyclerView for lists inside scrolling screens: it hands nested scrolling to its
 * parent so that a collapsing header moves with the list.
 */
public class SNBRecyclerView extends RecyclerView {

    public SNBRecyclerView(Context context) {
        this(context, null);
    }

    public SNBRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SNBRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setNestedScrollingEnabled(true);
    }
}

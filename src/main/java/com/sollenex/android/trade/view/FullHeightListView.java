package com.sollenex.android.trade.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that, when enabled, measures as tall as all its rows, for lists inside a scroll view.
 */
public class FullHeightListView extends ListView {

    private boolean fullHeightEnabled;

    public FullHeightListView(Context context) {
        super(context);
    }

    public FullHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullHeightEnabled(boolean enabled) {
        if (fullHeightEnabled != enabled) {
            fullHeightEnabled = enabled;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fullHeightEnabled) {
            // The largest height a measure spec can carry, so every row is measured and laid out.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

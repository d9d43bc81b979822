package com.sollenex.android.stockchart.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that is never taller than its maximum height (in px, 0 for none), so that it scrolls
 * inside the order book instead of growing.
 */
public class AlwaysScrollListView extends ListView {

    private float maxHeight = 0;

    public AlwaysScrollListView(Context context) {
        super(context);
    }

    public AlwaysScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int limit = (int) maxHeight;
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > limit) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

package com.sollenex.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The flow of a screening strategy's condition cells: the cells fill a row and wrap to the next.
 */
public class StrategyFlowLayout extends CommonFlowLayout {

    public StrategyFlowLayout(Context context) {
        super(context);
    }

    public StrategyFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

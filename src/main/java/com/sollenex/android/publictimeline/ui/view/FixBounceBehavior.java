package com.sollenex.android.publictimeline.ui.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app bar behavior of the stock page: the timeline's fix, under the name the stock page uses.
 * A fling of the list stops when the bar reaches either end, so the bar doesn't bounce back.
 */
public class FixBounceBehavior extends FixAppBarLayoutBehavior {

    public FixBounceBehavior() {
        super();
    }

    public FixBounceBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

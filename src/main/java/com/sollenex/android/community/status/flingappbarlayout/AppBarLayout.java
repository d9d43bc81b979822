package com.sollenex.android.community.status.flingappbarlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The status detail's app bar: the design library's app bar, whose offset listeners are handed
 * this app bar, with its scrolling behaviour.
 */
public class AppBarLayout extends android.support.design.widget.AppBarLayout {

    public interface OffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    public AppBarLayout(Context context) {
        super(context);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnOffsetChangedListener(OffsetChangedListener listener) {
        addOnOffsetChangedListener((OnOffsetChangedListener) (appBar, verticalOffset) -> listener.onOffsetChanged(this, verticalOffset));
    }

    public static class Behavior extends android.support.design.widget.AppBarLayout.Behavior {

        public Behavior() {
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }
}

package com.sollenex.stock.option.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The puts' side of the T-quote: a row of columns that starts at its left end (the columns
 * nearest the strike price), keeps the other right-side views at its offset and the calls' side
 * mirrored.
 */
public class SyncHorizontalScrollViewRight extends HorizontalScrollView {

    private final List<HorizontalScrollView> followers = new ArrayList<>();
    private SyncHorizontalScrollViewLeft mirror;

    public SyncHorizontalScrollViewRight(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
    }

    public SyncHorizontalScrollViewRight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    /** A view that takes this one's offset whenever it scrolls. */
    public void addFollower(HorizontalScrollView view) {
        if (view != this && !followers.contains(view)) {
            followers.add(view);
        }
    }

    /** The calls' side, scrolled the opposite way. */
    public void setMirror(SyncHorizontalScrollViewLeft mirror) {
        this.mirror = mirror;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (HorizontalScrollView follower : followers) {
            if (follower.getScrollX() != l) {
                follower.scrollTo(l, 0);
            }
        }
        if (mirror != null) {
            int mirrored = mirror.getMaxScrollX() - l;
            if (mirror.getScrollX() != mirrored) {
                mirror.scrollTo(mirrored, 0);
            }
        }
    }
}

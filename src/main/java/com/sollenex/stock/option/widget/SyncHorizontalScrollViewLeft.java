package com.sollenex.stock.option.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls' side of the T-quote: a row of columns that starts scrolled to its right end (the
 * columns nearest the strike price), keeps the other left-side views at its offset, and keeps the
 * puts' side mirrored, so that uncovering a column on one side uncovers its twin on the other.
 */
public class SyncHorizontalScrollViewLeft extends HorizontalScrollView {

    private final List<HorizontalScrollView> followers = new ArrayList<>();
    private SyncHorizontalScrollViewRight mirror;
    private boolean placed;

    public SyncHorizontalScrollViewLeft(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
    }

    public SyncHorizontalScrollViewLeft(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
    }

    /** A view that takes this one's offset whenever it scrolls. */
    public void addFollower(HorizontalScrollView view) {
        if (view != this && !followers.contains(view)) {
            followers.add(view);
        }
    }

    /** The puts' side, scrolled the opposite way. */
    public void setMirror(SyncHorizontalScrollViewRight mirror) {
        this.mirror = mirror;
    }

    /** How far this side can scroll. */
    public int getMaxScrollX() {
        if (getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!placed && getWidth() > 0) {
            placed = true;
            HorizontalScrollView lead = laidOutFollower();
            scrollTo(lead != null ? lead.getScrollX()
                    : mirror != null ? getMaxScrollX() - mirror.getScrollX() : getMaxScrollX(), 0);
        }
    }

    /** A follower that is already laid out, whose offset is the one in use; null if none. */
    private HorizontalScrollView laidOutFollower() {
        for (HorizontalScrollView follower : followers) {
            if (follower.getWidth() > 0) {
                return follower;
            }
        }
        return null;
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
            int mirrored = getMaxScrollX() - l;
            if (mirror.getScrollX() != mirrored) {
                mirror.scrollTo(mirrored, 0);
            }
        }
    }
}

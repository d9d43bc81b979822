package com.sollenex.android.common.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The app's RecyclerView for lists inside scrolling screens: it hands nested scrolling to its
 * parent so that a collapsing header moves with the list. With touch intercepting on, a sideways
 * drag stays with the list: while the finger moves more sideways than up or down, its parents may
 * not take the gesture (so a horizontal list inside a vertical one scrolls sideways).
 */
public class SNBRecyclerView extends RecyclerView {

    private boolean interceptTouch;
    private float downX;
    private float downY;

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

    public void setInterceptTouch(boolean interceptTouch) {
        this.interceptTouch = interceptTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (interceptTouch && getParent() != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    boolean sideways = Math.abs(ev.getX() - downX) >= Math.abs(ev.getY() - downY);
                    getParent().requestDisallowInterceptTouchEvent(sideways);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}

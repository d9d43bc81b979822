/*
 * Shows five TextView rows centred on the current item and builds them again from the adapter
 * whenever the adapter, the cyclic flag or the current item changes. Touch moves add up the drag
 * distance and turn it into whole-row steps through setCurrentItem, which wraps or clamps the
 * index before rebuilding.
 */
package com.sollenex.android.common.widget.wheel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.common.widget.wheel.adapter.WheelAdapter;

/**
 * A vertical picker of an adapter's items: the current item in the middle between its
 * neighbours; a drag moves it by one a row dragged, past the ends around to the other end when
 * cyclic.
 */
public class WheelLoopView extends LinearLayout {

    /**
     * Odd, so the current item has two rows above it and two below.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private boolean cyclic = true;
    private int currentItem;
    private float lastY;
    private float dragged;

    public WheelLoopView(Context context) {
        this(context, null);
    }

    public WheelLoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // The cyclic wrap also handles negative indices: with 10 items, -2 gives ((-2 % 10) + 10)
        // % 10 = 8. Without cycling, the index is clamped to 0..count-1.
        currentItem = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        for (int i = currentItem - VISIBLE_ITEMS / 2; i <= currentItem + VISIBLE_ITEMS / 2; i++) {
            // In a non-cyclic wheel an out-of-range index leaves a blank row, so the current item
            // stays in the middle even at either end.
            int index = cyclic ? ((i % count) + count) % count : i;
            TextView row = new TextView(getContext());
            row.setGravity(Gravity.CENTER);
            if (index >= 0 && index < count) {
                row.setText(String.valueOf(adapter.getItem(index)));
            }
            row.setAlpha(i == currentItem ? 1f : 0.4f);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight()));
        }
    }

    private int rowHeight() {
        return (int) (40 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = 0;
                // Returning true for the down event makes this view receive the rest of the
                // gesture's moves.
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += event.getY() - lastY;
                lastY = event.getY();
                int rows = (int) (dragged / rowHeight());
                if (rows != 0) {
                    // Dragging down brings earlier items into the middle.
                    setCurrentItem(currentItem - rows);
                    // Keeps the remainder: with 80px rows, a 170px drag steps two items and leaves
                    // 10px toward the next step.
                    dragged -= rows * rowHeight();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

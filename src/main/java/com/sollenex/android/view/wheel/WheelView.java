package com.sollenex.android.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.sollenex.android.view.wheel.adapter.TextWheelAdapter;

/**
 * A vertical picker: shows the current row in the middle with its neighbours above and below,
 * and a drag up or down moves the current row by one for each row height dragged.
 */
public class WheelView extends LinearLayout {

    private TextWheelAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private float lastY;
    private float dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setViewAdapter(TextWheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        rebuild();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Selects the row, kept within the adapter's rows. */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        currentItem = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int half = visibleItems / 2;
        for (int i = currentItem - half; i <= currentItem + half; i++) {
            View row = adapter.getItem(i, null, this);
            if (row == null) {
                // Keeps the current row in the middle at both ends.
                row = new View(getContext());
                row.setMinimumHeight(rowHeight());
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
                return true;
            case MotionEvent.ACTION_MOVE:
                dragged += event.getY() - lastY;
                lastY = event.getY();
                int rows = (int) (dragged / rowHeight());
                if (rows != 0) {
                    // Dragging down brings earlier rows into the middle.
                    setCurrentItem(currentItem - rows);
                    dragged -= rows * rowHeight();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

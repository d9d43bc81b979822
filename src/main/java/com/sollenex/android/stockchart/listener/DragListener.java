package com.sollenex.android.stockchart.listener;

/**
 * A horizontal drag on a chart: start, each move, end. onDrag hands on to
 * onDragMove and onDragEnd(x, y) to onDragEnd() by default.
 */
public interface DragListener {

    void onDragStart(float x, float y);

    default void onDrag(float x, float y) {
        onDragMove(x, y);
    }

    default void onDragMove(float x, float y) {
    }

    default void onDragEnd(float x, float y) {
        onDragEnd();
    }

    default void onDragEnd() {
    }
}

package com.sollenex.android.stockchart.listener;

/**
 * Long press on a chart: begin, move, release and end, and a plain tap. EventView calls the
 * long-press names (onLongPress, onLongPressMove, onPressRelease or onPressCancel, onLongPressEnd,
 * onTap); each hands on to its other name by default, so a listener overrides whichever names it
 * uses and leaves the rest.
 */
public interface ChartPressListener {

    /** The press begins at (x, y). */
    default void onLongPress(float x, float y) {
        onPressBegin(x, y);
    }

    default void onPressBegin(float x, float y) {
        onPressStart(x, y);
    }

    default void onPressStart(float x, float y) {
        onPressDown(x, y);
    }

    default void onPressDown(float x, float y) {
        onPress(x, y);
    }

    default void onPress(float x, float y) {
    }

    /** The pressed finger moves to (x, y). */
    default void onLongPressMove(float x, float y) {
        onPressMove(x, y);
    }

    default void onPressMove(float x, float y) {
    }

    /** The finger lifts at (x, y). */
    default void onPressRelease(float x, float y) {
    }

    /** The gesture is cancelled at (x, y); a release by default. */
    default void onPressCancel(float x, float y) {
        onPressRelease(x, y);
    }

    /** The press is over, after the release or cancel. */
    default void onLongPressEnd() {
        onPressEnd();
    }

    default void onPressEnd() {
        onPressFinish();
    }

    default void onPressFinish() {
    }

    /** A tap without a long press at (x, y). */
    default void onTap(float x, float y) {
        onPressClick(x, y);
    }

    default void onPressClick(float x, float y) {
    }
}

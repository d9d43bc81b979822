package com.sollenex.android.stock.fragment.fundsharehold;

/**
 * A drag on a chart ended at its oldest loaded day, so older days may be loaded.
 */
public interface DragEndListener {
    void onDragEnd();
}

// Replacement for smilehacker lego (not served by any registry): an item animator whose changes do not fade.
package com.smilehacker.lego.util;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * Changed items are redrawn in place instead of cross-fading.
 */
public class NoAlphaDefaultItemAnimator extends DefaultItemAnimator {
    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        return true;
    }
}

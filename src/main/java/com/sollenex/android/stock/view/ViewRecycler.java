/*
 * Pools detached Views in one LIFO stack per type index from 0 to viewCount - 1. obtainView
 * returns the most recently recycled view of that type, or null when none is pooled.
 */
package com.sollenex.android.stock.view;

import android.view.View;

import java.util.EmptyStackException;
import java.util.Stack;

// 按类型缓存可复用的View
public class ViewRecycler {

    private Stack<View>[] recycledViews;

    public ViewRecycler(int viewCount) {
        recycledViews = new Stack[viewCount];
        for (int i = 0; i < viewCount; i++) {
            recycledViews[i] = new Stack<View>();
        }
    }

    /**
     * A type outside 0 to viewCount - 1 throws ArrayIndexOutOfBoundsException.
     */
    public void recycleView(View child, int type) {
        recycledViews[type].push(child);
    }

    public View obtainView(int type) {
        Stack<View> viewStack = recycledViews[type];
        try {
            return viewStack.pop();
        } catch (EmptyStackException e) {
            // 没有可复用的View
        }
        return null;
    }

}

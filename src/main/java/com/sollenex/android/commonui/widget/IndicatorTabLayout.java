/*
 * Treats every clickable, visible child as a tab and keeps one of them selected. onLayout gives
 * each tab this click listener and tags it with its index among tabs. onClick and selectTab set
 * the selected state and notify the listener, and getCurrentItem reads the index back from the
 * selected tab's tag. Tags exist only after the first layout, so before that getCurrentItem
 * returns 0.
 */
package com.sollenex.android.commonui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorTabLayout extends LinearLayout implements View.OnClickListener {

    private View selectedTab;
    private OnTabChangeListener tabChangeListener;

    public IndicatorTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        View tab;
        int count = getChildCount();
        int pos = 0;
        // Hidden or non-clickable children are skipped without taking a number: children tab,
        // divider, tab get tags 0, none and 1. Tags are rewritten on every layout, so visibility
        // changes renumber the tabs.
        for (int i = 0; i < count; i++) {
            tab = getChildAt(i);
            if (isTabView(tab)) {
                tab.setOnClickListener(this);
                tab.setTag(pos);
                pos++;
            }
        }
    }

    @Override
    public void onClick(View v) {
        View tab;
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            tab = getChildAt(i);
            if (isTabView(tab)) {
                tab.setSelected(false);
            }
        }
        v.setSelected(true);
        selectedTab = v;
        // Only IndicatorTabView tabs are reported, with their text and the position taken from the
        // tag.
        if (tabChangeListener != null && v instanceof IndicatorTabView) {
            IndicatorTabView tab2 = (IndicatorTabView) v;
            tabChangeListener.onTabChanged(tab2.getText(), getCurrentItem());
        }
    }

    private boolean isTabView(View tab) {
        return tab.isClickable() && tab.getVisibility() == VISIBLE;
    }

    public void selectTab(int index) {
        View tab;
        final int count = getChildCount();
        int pos = 0;
        for (int i = 0; i < count; i++) {
            tab = getChildAt(i);
            if (isTabView(tab)) {
                if (pos == index) {
                    tab.setSelected(true);
                    if (tabChangeListener != null && tab instanceof IndicatorTabView) {
                        // getCurrentItem still reads the previous selectedTab at this point, so
                        // the listener fires on a first selection or a change of index but not
                        // when the current tab is selected again.
                        if (selectedTab == null || index != getCurrentItem()) {
                            tabChangeListener.onTabChanged(((IndicatorTabView) tab).getText(), index);
                        }
                    }
                    selectedTab = tab;
                } else {
                    tab.setSelected(false);
                }
                pos++;
            }
        }
    }

    /**
     * Counts all children, not only tabs, so with children tab, divider, tab, index 1 gives null
     * for the divider rather than the second tab. The matched child is marked selected without
     * clearing the others or updating selectedTab.
     */
    public IndicatorTabView getTabAt(int index) {
        View tab;
        final int count = getChildCount();
        int pos = 0;
        for (int i = 0; i < count; i++) {
            tab = getChildAt(i);
            if (pos == index) {
                tab.setSelected(true);
                if (tab instanceof IndicatorTabView) {
                    return ((IndicatorTabView) tab);
                } else {
                    return null;
                }
            }
            pos++;
        }
        return null;
    }

    public int getCurrentItem() {
        if (selectedTab != null && selectedTab.getTag() != null) {
            return (int) selectedTab.getTag();
        }
        // Returns 0 when nothing is selected or no tag has been set yet.
        return 0;
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        tabChangeListener = listener;
    }

    public interface OnTabChangeListener {
        void onTabChanged(String text, int position);
    }
}

package com.sollenex.android.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's tab host: a FragmentTabHost whose indicators it keeps itself, so that it can
 * tell when the tab already shown is tapped again (screens scroll to the top and refresh then).
 */
public class SnowBallTabHost extends FragmentTabHost {

    public interface OnTabReselectedListener {
        void onTabReselected(String tabId);
    }

    private final List<View> indicators = new ArrayList<>();
    private final List<String> tags = new ArrayList<>();
    private FragmentManager fragmentManager;
    private OnTabReselectedListener reselectedListener;

    public SnowBallTabHost(Context context) {
        super(context);
    }

    public SnowBallTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        fragmentManager = manager;
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    /**
     * Adds a tab shown by this indicator and hosting a fragment of this class.
     */
    public void addTab(String tag, View indicator, Class<?> screen, Bundle args) {
        final int index = tags.size();
        tags.add(tag);
        indicators.add(indicator);
        addTab(newTabSpec(tag).setIndicator(indicator), screen, args);
        TabWidget tabs = getTabWidget();
        if (indicator.getParent() != tabs) {
            if (indicator.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) indicator.getParent()).removeView(indicator);
            }
            tabs.addView(indicator);
        }
        // The tabs share the bar's width equally.
        indicator.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        indicator.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onIndicatorClick(index);
            }
        });
        indicator.setSelected(index == getCurrentTab());
    }

    void onIndicatorClick(int index) {
        if (index == getCurrentTab()) {
            if (reselectedListener != null) {
                reselectedListener.onTabReselected(tags.get(index));
            }
        } else {
            setCurrentTab(index);
        }
    }

    @Override
    public void setCurrentTab(int index) {
        super.setCurrentTab(index);
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setSelected(i == getCurrentTab());
        }
    }

    /**
     * The index of the tab with this tag, or -1.
     */
    public int indexOfTab(String tag) {
        return tags.indexOf(tag);
    }

    public int getTabCount() {
        return tags.size();
    }

    /**
     * The indicator of the tab at this index, or null.
     */
    public View getIndicator(int index) {
        return index >= 0 && index < indicators.size() ? indicators.get(index) : null;
    }

    /**
     * The fragment of the current tab, or null before the first tab is shown.
     */
    public Fragment getCurrentFragment() {
        if (fragmentManager == null) {
            return null;
        }
        return fragmentManager.findFragmentByTag(getCurrentTabTag());
    }
}

package com.sollenex.android.common.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabWidget;

/**
 * The main screen's tab host: a FragmentTabHost that also tells when the tab already shown is
 * tapped again (screens scroll to the top and refresh then).
 */
public class SnowBallTabHost extends FragmentTabHost {

    public interface OnTabReselectedListener {
        void onTabReselected(String tabId);
    }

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
     * Adds a tab and watches its indicator for a second tap while the tab is current.
     */
    @Override
    public void addTab(TabSpec tabSpec, Class<?> clss, android.os.Bundle args) {
        super.addTab(tabSpec, clss, args);
        TabWidget tabs = getTabWidget();
        final int index = tabs.getTabCount() - 1;
        final String tag = tabSpec.getTag();
        View indicator = tabs.getChildTabViewAt(index);
        indicator.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && getCurrentTab() == index
                        && reselectedListener != null) {
                    reselectedListener.onTabReselected(tag);
                }
                return false;
            }
        });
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

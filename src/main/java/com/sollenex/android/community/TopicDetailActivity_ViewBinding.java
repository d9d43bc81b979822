/*
 * Binds TopicDetailActivity's tab indicator and view pager from the window. Each lookup throws if
 * its id is missing or its view has the wrong type. unbind clears both fields and may run only
 * once.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.viewpagerindicator.TabPageIndicator;

/**
 * Binds the topic page's tab indicator and its pager.
 */
public class TopicDetailActivity_ViewBinding implements Unbinder {
    private TopicDetailActivity target;

    @UiThread
    public TopicDetailActivity_ViewBinding(TopicDetailActivity target) {
        // The decor view is the search root, so the content view must be set before binding.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TopicDetailActivity_ViewBinding(TopicDetailActivity target, View source) {
        this.target = target;
        target.tabPageIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'tabPageIndicator'", TabPageIndicator.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TopicDetailActivity target = this.target;
        // A second unbind throws because the first one nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabPageIndicator = null;
        target.viewPager = null;
    }
}

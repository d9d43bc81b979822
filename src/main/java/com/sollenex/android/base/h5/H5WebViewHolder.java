/*
 * Supplies the views of a web page screen from one inflated layout. createView inflates it and
 * must run first, because every getter looks up views inside that root. The web view is built
 * lazily on first request, placed behind the layout's other children, styled for the current
 * theme, and then reused.
 */
package com.sollenex.android.base.h5;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.rensara.design.SnowballEmptyView;
import com.rensara.design.web.SnowballWebView;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.commonui.base.ThemeUtils;
import com.sollenex.gear.common.js.WebPageLayout;

public class H5WebViewHolder implements WebPageLayout {

    private SnowballWebView webView;

    private View rootView;

    @Override
    public View createView(@NonNull LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.common_fragment_snowball_webview, null);
        return rootView;
    }

    @Override
    public SnowballWebView getWebView() {
        if (webView == null) {
            webView = new SnowballWebView(rootView.getContext());
            // The view gets a generated id because it is created in code rather than inflated.
            int id = View.generateViewId();
            webView.setId(id);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            FrameLayout rootLayout = (FrameLayout) rootView.findViewById(R.id.rootLayout);
            rootLayout.removeView(webView);
            // Inserted at index 0 of the root FrameLayout so it fills the frame and draws beneath
            // sibling views such as the empty and loading views.
            rootLayout.addView(webView, 0, layoutParams);
            int bgColor= ThemeUtils.getColor(R.attr.attr_bg_color, rootView.getContext().getTheme());
            webView.setBackgroundColor(bgColor);
            // The progress bar uses one color in night mode and blue otherwise.
            int pColor = AppEngine.getInstance().isNightMode() ? rootView.getResources().getColor(R.color.blk_level5) : rootView.getResources().getColor(R.color.blue);
            webView.setProgressColor(pColor);
        }
        return webView;
    }

    @Override
    public SnowballEmptyView getEmptyView() {
        return (SnowballEmptyView) rootView.findViewById(R.id.emptyView);
    }

    @Override
    public View getLoadingView() {
        return rootView.findViewById(R.id.loading_view);
    }

    @Override
    public View getContentView() {
        return rootView.findViewById(R.id.floating_action_menu);
    }
}

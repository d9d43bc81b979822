/*
 * Fills the view fields of a WebViewFragment from its inflated layout and clears them again. The
 * constructor looks up eight views by id and stores each one in the fragment, and unbind nulls the
 * same eight fields. So unbind must come after the constructor, and only once per binding.
 */
package com.sollenex.android.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

/**
 * Binds the fragment's two page layers (layout, progress bar, web view each), their container and
 * the loading view that ButterKnife looks up for {@link WebViewFragment}.
 */
public class WebViewFragment_ViewBinding implements Unbinder {
  private WebViewFragment target;

  /**
   * Each lookup throws if the id is missing from source or its view is not of the given class. The
   * quoted field name goes into that error message.
   */
  @UiThread
  public WebViewFragment_ViewBinding(WebViewFragment target, View source) {
    this.target = target;

    target.firstLayout = Utils.findRequiredViewAsType(source, R.id.first, "field 'firstLayout'", RelativeLayout.class);
    target.firstProgressBar = Utils.findRequiredViewAsType(source, R.id.first_pb, "field 'firstProgressBar'", ProgressBar.class);
    target.firstWebView = Utils.findRequiredViewAsType(source, R.id.first_webview, "field 'firstWebView'", WebView.class);
    target.secondLayout = Utils.findRequiredViewAsType(source, R.id.second, "field 'secondLayout'", RelativeLayout.class);
    target.secondProgressBar = Utils.findRequiredViewAsType(source, R.id.second_pb, "field 'secondProgressBar'", ProgressBar.class);
    target.secondWebView = Utils.findRequiredViewAsType(source, R.id.second_webview, "field 'secondWebView'", WebView.class);
    target.webViewContainer = Utils.findRequiredViewAsType(source, R.id.webview_container, "field 'webViewContainer'", FrameLayout.class);
    target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingView'", RelativeLayout.class);
  }

  /**
   * A second call throws, since target is already null. Nulling target first means a repeated call
   * never touches the fragment again.
   */
  @Override
  @CallSuper
  public void unbind() {
    WebViewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, so its code must not touch them until it is
    // bound again.
    target.firstLayout = null;
    target.firstProgressBar = null;
    target.firstWebView = null;
    target.secondLayout = null;
    target.secondProgressBar = null;
    target.secondWebView = null;
    target.webViewContainer = null;
    target.loadingView = null;
  }
}

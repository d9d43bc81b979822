/*
 * Connects USearchActivity's view fields to the views under a given root and wires the input's
 * click to inputClick, then undoes all of it in unbind. Each lookup uses a required-view call that
 * throws when the id is missing or the view has the wrong type, with the quoted field description
 * in the message. The constructor needs a root that already holds the activity layout, and unbind
 * may run only once.
 */
package com.sollenex.android.common.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBViewPager;

public class USearchActivity_ViewBinding implements Unbinder {
  private USearchActivity target;

  /**
   * Kept separately so that unbind can remove the click listener after the activity's field has
   * been nulled.
   */
  private View searchInputView;

  @UiThread
  public USearchActivity_ViewBinding(final USearchActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.search_input_text, "field 'mSearchInput' and method 'inputClick'");
    target.mSearchInput = Utils.castView(view, R.id.search_input_text, "field 'mSearchInput'", EditText.class);
    searchInputView = view;
    // A debouncing listener drops a click that arrives while an earlier one is still pending, so
    // inputClick runs once per tap burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.inputClick(clicked);
      }
    });
    target.mButton = Utils.findRequiredViewAsType(source, R.id.action_upload, "field 'mButton'", ImageView.class);
    target.mDeleteTxtButton = Utils.findRequiredViewAsType(source, R.id.action_delete_text, "field 'mDeleteTxtButton'", ImageView.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.ti_tab_indicator, "field 'mIndicator'", TabPageIndicator.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.vp_view_pager, "field 'mViewPager'", SNBViewPager.class);
    target.mResultLayout = Utils.findRequiredViewAsType(source, R.id.ll_search_result, "field 'mResultLayout'", LinearLayout.class);
    target.mSearchBarLoading = Utils.findRequiredViewAsType(source, R.id.iv_search_bar_loading, "field 'mSearchBarLoading'", ImageView.class);
    target.actionCloseView = Utils.findRequiredViewAsType(source, R.id.action_close, "field 'actionCloseView'", TextView.class);
    target.defaultLayout = Utils.findRequiredViewAsType(source, R.id.fl_default, "field 'defaultLayout'", FrameLayout.class);
    target.suggestLayout = Utils.findRequiredViewAsType(source, R.id.fl_suggest, "field 'suggestLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    USearchActivity target = this.target;
    // A second unbind throws because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchInput = null;
    target.mButton = null;
    target.mDeleteTxtButton = null;
    target.mIndicator = null;
    target.mViewPager = null;
    target.mResultLayout = null;
    target.mSearchBarLoading = null;
    target.actionCloseView = null;
    target.defaultLayout = null;
    target.suggestLayout = null;

    // Removing the listener ends its reference to target, so the activity is no longer reachable
    // through the input view.
    searchInputView.setOnClickListener(null);
    searchInputView = null;
  }
}

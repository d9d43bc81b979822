/*
 * Wires the fragment's view fields to views found by id in the inflated layout, and routes clicks
 * on the delete icon to the fragment's clickDelete. The constructor does all lookups and unbind
 * reverses them, clearing each field and the stored click listener. A second unbind throws because
 * the target has already been cleared.
 */
package com.sollenex.android.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class InterestedStockFragment_ViewBinding implements Unbinder {
  private InterestedStockFragment target;

  /**
   * Kept so unbind can detach the click listener that the constructor set.
   */
  private View viewActionDeleteText;

  @UiThread
  public InterestedStockFragment_ViewBinding(final InterestedStockFragment target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception naming the given field description when the id is
    // missing or has the wrong view type.
    target.inputText = Utils.findRequiredViewAsType(source, R.id.search_input_text, "field 'inputText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.action_delete_text, "field 'deleteText' and method 'clickDelete'");
    target.deleteText = Utils.castView(view, R.id.action_delete_text, "field 'deleteText'", ImageView.class);
    viewActionDeleteText = view;
    // The debouncing listener filters rapid repeated clicks before calling clickDelete.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickDelete(v);
      }
    });
    target.tvNext = Utils.findRequiredViewAsType(source, R.id.tv_next, "field 'tvNext'", TextView.class);
    target.stockGridView = Utils.findRequiredViewAsType(source, R.id.gird_assets, "field 'stockGridView'", GridView.class);
    target.searchGridView = Utils.findRequiredViewAsType(source, R.id.gird_search, "field 'searchGridView'", GridView.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.rl_bottom, "field 'bottomLayout'", RelativeLayout.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_layout, "field 'emptyLayout'", RelativeLayout.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    target.tvAddOther = Utils.findRequiredViewAsType(source, R.id.tv_add_other, "field 'tvAddOther'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InterestedStockFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared first, so a repeated call hits the check above instead of clearing
    // twice.
    this.target = null;

    target.inputText = null;
    target.deleteText = null;
    target.tvNext = null;
    target.stockGridView = null;
    target.searchGridView = null;
    target.bottomLayout = null;
    target.emptyLayout = null;
    target.tvTitle = null;
    target.tvContent = null;
    target.tvAddOther = null;

    viewActionDeleteText.setOnClickListener(null);
    viewActionDeleteText = null;
  }
}

/*
 * Stores the activity's search view, found by id in the given root view, in the activity's field.
 * unbind clears that field and works only once.
 */
package com.sollenex.android.common.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;

public class QuickAddStockActivity_ViewBinding implements Unbinder {
  private QuickAddStockActivity target;

  @UiThread
  public QuickAddStockActivity_ViewBinding(QuickAddStockActivity target, View source) {
    this.target = target;

    // The lookup throws if the id is missing or the view found isn't an SNBSearchView.
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SNBSearchView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickAddStockActivity target = this.target;
    // A second unbind fails here, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchView = null;
  }
}

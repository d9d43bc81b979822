/*
 * Connects the activity's search view, tab indicator, load-more list and empty view fields to
 * their views in the layout, and sets all four back to null on unbind.
 */
package com.sollenex.android.common.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.viewpagerindicator.SimpleTabIndicator;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.commonui.widget.LoadingMoreListView;

public class StockStatusSearchActivity_ViewBinding implements Unbinder {
  private StockStatusSearchActivity target;

  @UiThread
  public StockStatusSearchActivity_ViewBinding(StockStatusSearchActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another type, so a layout without
    // these views fails at bind time.
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SNBSearchView.class);
    target.simpleTabIndicator = Utils.findRequiredViewAsType(source, R.id.tab_indicator_view, "field 'simpleTabIndicator'", SimpleTabIndicator.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", LoadingMoreListView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StockStatusSearchActivity target = this.target;
    // Unbinding twice throws, because the target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchView = null;
    target.simpleTabIndicator = null;
    target.listView = null;
    target.emptyView = null;
  }
}

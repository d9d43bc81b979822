/*
 * Fills three of the activity's fields from the source view: the pull-to-refresh list, the search
 * view and the search view's container. Each is looked up by id and checked against its type.
 * unbind nulls all three fields so the activity no longer holds the views, and it may run only
 * once.
 */
package com.sollenex.android.common.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBPullToRefreshListView;
import com.sollenex.android.common.widget.SNBSearchView;

public class UserStatusSearchActivity_ViewBinding implements Unbinder {
  private UserStatusSearchActivity target;

  @UiThread
  public UserStatusSearchActivity_ViewBinding(UserStatusSearchActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.user_status_search_listview, "field 'listView'", SNBPullToRefreshListView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SNBSearchView.class);
    // findRequiredViewAsType throws if the view is absent or isn't a RelativeLayout, so a layout
    // without this id fails at bind time.
    target.searchViewContainer = Utils.findRequiredViewAsType(source, R.id.search_view_container, "field 'searchViewContainer'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserStatusSearchActivity target = this.target;
    // target is cleared before the fields, so a repeated unbind throws instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.searchView = null;
    target.searchViewContainer = null;
  }
}

/*
 * Binds three views of FindPeopleActivity from a view tree into its fields and nulls them again in
 * unbind. The one-argument constructor searches the activity's window decor view, so the content
 * view must be set before it runs. Each binding can be unbound only once.
 */
package com.sollenex.android.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.SNBSearchView;

/**
 * Binds the category column, the search box and the refresh layout; each is required.
 */
public class FindPeopleActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets this to null, and that null is how a second unbind is
   * detected.
   */
  private FindPeopleActivity target;

  @UiThread
  public FindPeopleActivity_ViewBinding(FindPeopleActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FindPeopleActivity_ViewBinding(FindPeopleActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another class. The quoted
    // field name appears in that error's message.
    target.industryListView = Utils.findRequiredViewAsType(source, R.id.industry_list, "field 'industryListView'", ListView.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", SNBSearchView.class);
    target.smartRefreshLayout = Utils.findRequiredViewAsType(source, R.id.smart_refresh_layout, "field 'smartRefreshLayout'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FindPeopleActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.industryListView = null;
    target.searchView = null;
    target.smartRefreshLayout = null;
  }
}

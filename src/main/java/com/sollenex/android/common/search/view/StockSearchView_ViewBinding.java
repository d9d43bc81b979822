/*
 * Connects StockSearchView's @BindView fields to the child views under a given root and releases
 * them again. ButterKnife.bind runs the constructor, which looks up each id in source and assigns
 * the view, cast to the field's type. unbind sets the same fields back to null, so the view stops
 * holding its children. The two must pair one to one, because a second unbind throws.
 */
package com.sollenex.android.common.search.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;

public class StockSearchView_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind; that null is how a repeated unbind is detected.
   */
  private StockSearchView target;

  @UiThread
  public StockSearchView_ViewBinding(StockSearchView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing from source or the
    // view has another type, so the layout and these ids must stay in step.
    target.stockTypeIcon = Utils.findRequiredViewAsType(source, R.id.stock_type_icon, "field 'stockTypeIcon'", ImageView.class);
    target.stockName = Utils.findRequiredViewAsType(source, R.id.stockName, "field 'stockName'", TextView.class);
    target.stockCode = Utils.findRequiredViewAsType(source, R.id.stockCode, "field 'stockCode'", TextView.class);
    target.addAttention = Utils.findRequiredViewAsType(source, R.id.add_attention, "field 'addAttention'", LinearLayout.class);
    target.followBtn = Utils.findRequiredViewAsType(source, R.id.follow_btn, "field 'followBtn'", TextView.class);
    target.followedBtn = Utils.findRequiredViewAsType(source, R.id.followed_btn, "field 'followedBtn'", TextView.class);
    target.priceLayout = Utils.findRequiredViewAsType(source, R.id.price_layout, "field 'priceLayout'", ViewGroup.class);
    target.currentPrice = Utils.findRequiredViewAsType(source, R.id.current_price, "field 'currentPrice'", TextView.class);
    target.changePercentage = Utils.findRequiredViewAsType(source, R.id.change_percentage, "field 'changePercentage'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StockSearchView target = this.target;
    // The target is cleared before its fields, so a second call always fails here rather than
    // touching the view again. @CallSuper requires overrides to call this.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stockTypeIcon = null;
    target.stockName = null;
    target.stockCode = null;
    target.addAttention = null;
    target.followBtn = null;
    target.followedBtn = null;
    target.priceLayout = null;
    target.currentPrice = null;
    target.changePercentage = null;
  }
}

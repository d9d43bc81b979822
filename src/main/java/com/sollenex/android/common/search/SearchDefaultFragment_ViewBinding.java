/*
 * Connects SearchDefaultFragment's @BindView fields and its @OnClick method to the views under a
 * given root. The constructor looks up each view by id and fails if one is missing or of the wrong
 * type. unbind reverses this by clearing the fields and the click listener, and it may be called
 * only once.
 */
package com.sollenex.android.common.search;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.common.widget.CommonFlowLayout;
import com.sollenex.android.common.widget.NoScrollGridView;

public class SearchDefaultFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a null value marks the binding as already released.
   */
  private SearchDefaultFragment target;

  /**
   * Kept so unbind can detach the click listener it set.
   */
  private View searchStockView;

  @UiThread
  public SearchDefaultFragment_ViewBinding(final SearchDefaultFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent under source or the view is not of the given class;
    // the description string names the field or method in that error.
    target.mSearchHotView = Utils.findRequiredViewAsType(source, R.id.gv_recommend, "field 'mSearchHotView'", NoScrollGridView.class);
    target.todayHotView = Utils.findRequiredViewAsType(source, R.id.gv_today_hot, "field 'todayHotView'", NoScrollGridView.class);
    target.retractHistoryView = Utils.findRequiredViewAsType(source, R.id.tv_retract_history, "field 'retractHistoryView'", TextView.class);
    target.mFlowLayout = Utils.findRequiredViewAsType(source, R.id.fl_container, "field 'mFlowLayout'", CommonFlowLayout.class);
    target.mClearHistoryView = Utils.findRequiredViewAsType(source, R.id.tv_clear_history, "field 'mClearHistoryView'", TextView.class);
    target.clearHistoryLayout = Utils.findRequiredView(source, R.id.rl_clear_history, "field 'clearHistoryLayout'");
    target.mSearchHistoryLayout = Utils.findRequiredViewAsType(source, R.id.ll_history, "field 'mSearchHistoryLayout'", LinearLayout.class);
    target.mSearchHotLayout = Utils.findRequiredViewAsType(source, R.id.ll_search_hot, "field 'mSearchHotLayout'", LinearLayout.class);
    target.todayHotLayout = Utils.findRequiredViewAsType(source, R.id.ll_today_hot, "field 'todayHotLayout'", LinearLayout.class);
    target.mSearchBannerLayout = Utils.findRequiredViewAsType(source, R.id.rl_search_banner, "field 'mSearchBannerLayout'", RelativeLayout.class);
    target.mSearchBanner = Utils.findRequiredViewAsType(source, R.id.iv_search_banner, "field 'mSearchBanner'", ImageView.class);
    target.mCloseAd = Utils.findRequiredViewAsType(source, R.id.ib_close_ad, "field 'mCloseAd'", ImageButton.class);
    target.mEmptyLayout = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyLayout'", LinearLayout.class);
    target.tvHotTitle = Utils.findRequiredViewAsType(source, R.id.tv_hot_title, "field 'tvHotTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_search_stock, "method 'clickSearchStock'");
    searchStockView = view;
    // The debouncing listener ignores repeated clicks until it re-enables itself, so a burst of
    // taps starts the stock selector once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickSearchStock(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchDefaultFragment target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchHotView = null;
    target.todayHotView = null;
    target.retractHistoryView = null;
    target.mFlowLayout = null;
    target.mClearHistoryView = null;
    target.clearHistoryLayout = null;
    target.mSearchHistoryLayout = null;
    target.mSearchHotLayout = null;
    target.todayHotLayout = null;
    target.mSearchBannerLayout = null;
    target.mSearchBanner = null;
    target.mCloseAd = null;
    target.mEmptyLayout = null;
    target.tvHotTitle = null;

    // Detaches the listener so the view no longer holds a reference to the fragment.
    searchStockView.setOnClickListener(null);
    searchStockView = null;
  }
}

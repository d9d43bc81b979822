package com.sollenex.android.publictimeline.core;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.sollenex.android.R;

/**
 * ButterKnife binding for PublicTimelineItemFragmentV2: finds each bound view by id and wires the clicks; unbind clears them.
 */
public class PublicTimelineItemFragmentV2_ViewBinding implements Unbinder {
  private PublicTimelineItemFragmentV2 target;

  private View view_market_live_refresh;

  @UiThread
  public PublicTimelineItemFragmentV2_ViewBinding(final PublicTimelineItemFragmentV2 target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.layout_refresh, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.marketLiveContainer = Utils.findRequiredViewAsType(source, R.id.market_live_container, "field 'marketLiveContainer'", LinearLayout.class);
    target.animateView = Utils.findRequiredViewAsType(source, R.id.market_live_refresh, "field 'animateView'", ImageView.class);
    target.timelinePlaceHolder = Utils.findRequiredViewAsType(source, R.id.timeline_placeholder, "field 'timelinePlaceHolder'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.market_live_refresh, "method 'onClickRefreshMarket'");
    view_market_live_refresh = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRefreshMarket();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PublicTimelineItemFragmentV2 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.refreshLayout = null;
    target.marketLiveContainer = null;
    target.animateView = null;
    target.timelinePlaceHolder = null;

    view_market_live_refresh.setOnClickListener(null);
    view_market_live_refresh = null;
  }
}

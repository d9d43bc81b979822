/*
 * Connects the activity's view fields to views found by id and later releases them. The
 * constructor looks up each of the nine views in source and assigns it to the matching field, and
 * unbind nulls the same fields once.
 */
package com.sollenex.android.stock.winnerslist;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.common.widget.DINTextView;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;

public class WinnerslistActivity_ViewBinding implements Unbinder {
    /**
     * Cleared in unbind, which also marks this binding as released.
     */
    private WinnerslistActivity target;

    @UiThread
    public WinnerslistActivity_ViewBinding(WinnerslistActivity target, View source) {
        this.target = target;

        // Each lookup throws when the id is missing or the view has another type, and the quoted
        // field name appears in that error.
        target.mTvMarketCount = Utils.findRequiredViewAsType(source, R.id.tv_market_count, "field 'mTvMarketCount'", DINTextView.class);
        target.mIvCalendar = Utils.findRequiredViewAsType(source, R.id.iv_calendar, "field 'mIvCalendar'", ImageView.class);
        target.mTvCalendar = Utils.findRequiredViewAsType(source, R.id.tv_calendar, "field 'mTvCalendar'", DINTextView.class);
        target.mTvWinnerBuy = Utils.findRequiredViewAsType(source, R.id.tv_winner_buy, "field 'mTvWinnerBuy'", DINTextView.class);
        target.mTvWinnerInflows = Utils.findRequiredViewAsType(source, R.id.tv_winner_inflows, "field 'mTvWinnerInflows'", DINTextView.class);
        target.mTvWinnerOut = Utils.findRequiredViewAsType(source, R.id.tv_winner_out, "field 'mTvWinnerOut'", DINTextView.class);
        target.mTpIndicator = Utils.findRequiredViewAsType(source, R.id.tp_indicator, "field 'mTpIndicator'", TabPageIndicator.class);
        target.mTpViewPager = Utils.findRequiredViewAsType(source, R.id.tp_view_pager, "field 'mTpViewPager'", NonSwipeableViewPager.class);
        target.flCalendar = Utils.findRequiredViewAsType(source, R.id.fl_calendar, "field 'flCalendar'", FrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WinnerslistActivity target = this.target;
        // A second unbind call throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the views be released while the activity object stays alive.
        target.mTvMarketCount = null;
        target.mIvCalendar = null;
        target.mTvCalendar = null;
        target.mTvWinnerBuy = null;
        target.mTvWinnerInflows = null;
        target.mTvWinnerOut = null;
        target.mTpIndicator = null;
        target.mTpViewPager = null;
        target.flCalendar = null;
    }
}

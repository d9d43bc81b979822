/*
 * Looks up the fragment's scroll table and empty-state layout by id in the given view and stores
 * them in its fields. It fails if either view is missing or of another type. unbind clears both
 * fields and drops the target.
 */
package com.sollenex.android.stock.winnerslist.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.sollenex.android.R;
import com.sollenex.android.stock.view.scrollabletable.RefreshableScrollTable;

/**
 * Binds the list tab's view fields by id, as ButterKnife's generated bindings do.
 */
public class WinnerslistFragment_ViewBinding implements Unbinder {
    private WinnerslistFragment target;

    @UiThread
    public WinnerslistFragment_ViewBinding(WinnerslistFragment target, View source) {
        this.target = target;

        target.scrollTable = Utils.findRequiredViewAsType(source, R.id.scroll_table, "field 'scrollTable'", RefreshableScrollTable.class);
        target.rlEmpty = Utils.findRequiredViewAsType(source, R.id.rl_empty, "field 'rlEmpty'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WinnerslistFragment target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scrollTable = null;
        target.rlEmpty = null;
    }
}

package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main-business screen's breakdown: like the finance tab's, but listing every report the
 * group holds, each under its name.
 */
public class FinanceMainBussinessView extends FinanceBusinessView {

    public FinanceMainBussinessView(Context context) {
        this(context, null);
    }

    public FinanceMainBussinessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int reportLimit() {
        return Integer.MAX_VALUE;
    }
}

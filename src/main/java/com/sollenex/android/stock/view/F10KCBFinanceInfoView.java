package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The finance summary of a STAR-market stock: the configured indicators, drawn as the main
 * indicators are.
 */
public class F10KCBFinanceInfoView extends F10MainIndicatorView {

    public F10KCBFinanceInfoView(Context context) {
        super(context);
    }

    public F10KCBFinanceInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

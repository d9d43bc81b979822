package com.sollenex.android.stock.quotecenter.margin;

import android.content.Context;
import android.util.AttributeSet;

import com.sollenex.android.stock.model.FundMarginTradingBean;
import com.sollenex.android.stock.view.FundMarginTradingView;

/**
 * The margin centre's trend chart: the market's (or a category's) margin days, one line of the
 * chosen kind (balance, buying, net buying).
 */
public class QuoteCenterMarginTradingView extends FundMarginTradingView {

    public QuoteCenterMarginTradingView(Context context) {
        super(context);
    }

    public QuoteCenterMarginTradingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showData(FundMarginTradingBean data) {
        bindData(data, false);
    }
}

package com.sollenex.android.trade.view;

import android.content.Context;

import com.sollenex.android.R;

/**
 * Explains the shareholding changes of a Hong Kong stock: who must disclose, and what the change
 * and ratio columns mean.
 */
public class StockChangeDialog extends StockDetailShortSellingDialog {

    public StockChangeDialog(Context context) {
        super(context);
        setContent(context.getString(R.string.stock_change_dialog_title),
                context.getString(R.string.stock_change_dialog_first),
                context.getString(R.string.stock_change_dialog_second));
    }
}

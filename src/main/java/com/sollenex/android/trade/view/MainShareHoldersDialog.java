package com.sollenex.android.trade.view;

import android.content.Context;

import com.sollenex.android.R;

/**
 * Explains a Hong Kong stock's main holders: who is listed and what the ratio is of.
 */
public class MainShareHoldersDialog extends StockDetailShortSellingDialog {

    public MainShareHoldersDialog(Context context) {
        super(context);
        setContent(context.getString(R.string.main_share_holders_dialog_title),
                context.getString(R.string.main_share_holders_dialog_first),
                context.getString(R.string.main_share_holders_dialog_second));
    }
}

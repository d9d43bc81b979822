package com.sollenex.android.trade.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.stock.model.StockDataBar;

/**
 * Explains a quote bar's depositary-receipt line: what the converted price and the premium mean
 * for the bar's listing. Tapping outside or the button closes it.
 */
public class DataBarExplainDialog extends Dialog {

    public DataBarExplainDialog(Context context, StockDataBar bar) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_data_bar_explain);
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.data_bar_explain_title)).setText(bar.name);
        ((TextView) findViewById(R.id.data_bar_explain_text)).setText(
                context.getString(R.string.data_bar_explain_text, bar.symbol));
        findViewById(R.id.data_bar_explain_close).setOnClickListener(v -> dismiss());
    }
}

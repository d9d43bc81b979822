package com.sollenex.android.trade.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * Explains a capital-flow section of the stock detail: its text and a button that closes it.
 */
public class StockDetailFundDialog extends Dialog {

    private String content;
    private TextView contentView;

    public StockDetailFundDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stock_detail_fund);
        contentView = (TextView) findViewById(R.id.fund_dialog_content);
        contentView.setText(content);
        findViewById(R.id.fund_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }
}

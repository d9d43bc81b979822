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

    /** The indicator the dialog explains: its text is what the dialog shows. */
    public void setIndicatorName(String name) {
        setContent(name);
    }

    /**
     * Whether the dialog shows its title bar: View.GONE (8) hides it. setStyle and setDialogType
     * are the same call under the names the finance sections use.
     */
    public void setTitleVisibility(int visibility) {
        if (visibility != android.view.View.VISIBLE) {
            requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        }
    }

    public void setStyle(int visibility) {
        setTitleVisibility(visibility);
    }

    public void setDialogType(int visibility) {
        setTitleVisibility(visibility);
    }

    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }
}

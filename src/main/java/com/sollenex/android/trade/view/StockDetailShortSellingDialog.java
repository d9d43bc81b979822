/*
 * Shows a dialog with a heading, two paragraphs and a close button, whose texts may be set before
 * or after the dialog is created. setContent stores the three strings and binds them at once only
 * after onCreate has set the layout; otherwise onCreate binds them. StockChangeDialog relies on
 * this by setting its texts in its constructor.
 */
package com.sollenex.android.trade.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;

/**
 * Explains a data section of the stock detail (short selling, connect holdings): a heading, two
 * paragraphs and a button that closes it.
 */
public class StockDetailShortSellingDialog extends Dialog {

    private String heading;
    private String first;
    private String second;
    /**
     * True once onCreate has set the layout; until then the text views do not exist for bindTexts
     * to find.
     */
    private boolean created;

    public StockDetailShortSellingDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_stock_detail_short_selling);
        created = true;
        bindTexts();
        findViewById(R.id.short_selling_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setContent(String heading, String first, String second) {
        this.heading = heading;
        this.first = first;
        this.second = second;
        // Before creation the texts are only stored, and onCreate binds them later.
        if (created) {
            bindTexts();
        }
    }

    private void bindTexts() {
        ((TextView) findViewById(R.id.short_selling_dialog_title)).setText(heading);
        ((TextView) findViewById(R.id.short_selling_dialog_first)).setText(first);
        ((TextView) findViewById(R.id.short_selling_dialog_second)).setText(second);
    }
}

package com.sollenex.android.stock.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The index quotes of an index tab: the quote view, whose single line opens the index details
 * through the tab's listener.
 */
public class StockIndexView extends StockIndexQuoteView {

    public StockIndexView(Context context) {
        super(context);
    }

    public StockIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A null listener leaves the line without a tap action. */
    public void setOnIndexDetailClickListener(final OnIndexDetailClickListener listener) {
        setOnSingleLineViewClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onIndexDetailClick(v);
            }
        });
    }

    public interface OnIndexDetailClickListener {
        void onIndexDetailClick(View view);
    }
}

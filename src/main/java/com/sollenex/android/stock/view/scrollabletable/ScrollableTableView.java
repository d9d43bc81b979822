package com.sollenex.android.stock.view.scrollabletable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scrollable table under the name some adapters give it; they name its cell holders here.
 */
public class ScrollableTableView extends ScrollableTable {

    public ScrollableTableView(Context context) {
        super(context);
    }

    public ScrollableTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A cell holder for adapters that need no fields of their own. */
    public static class ScrollableTableViewHolder extends TableAdapter.ScrollableTableViewHolder {
        public ScrollableTableViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** A header or cell holder whose view is the cell itself. */
    public static class CellViewHolder extends TableAdapter.ScrollableTableViewHolder {
        public CellViewHolder(View itemView) {
            super(itemView);
        }
    }
}

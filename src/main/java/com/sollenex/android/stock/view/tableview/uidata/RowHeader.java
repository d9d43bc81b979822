package com.sollenex.android.stock.view.tableview.uidata;

/**
 * A row header of the stock table, with the background its row header cell takes.
 */
public class RowHeader extends CellData {
    private final int backgroundResId;

    public RowHeader(Object data, int backgroundResId) {
        super(data);
        this.backgroundResId = backgroundResId;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }
}

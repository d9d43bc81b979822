package com.sollenex.android.stock.view.tableview.uidata;

/**
 * A column header of the stock table.
 */
public class ColumnHeader extends ColumnHeaderData {

    public ColumnHeader(Object data) {
        super(data);
    }
}

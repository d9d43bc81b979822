package com.sollenex.android.stock.view.tableview.uidata;

/**
 * What one column header shows.
 */
public class ColumnHeaderData extends CellData {

    public ColumnHeaderData(Object data) {
        super(data);
    }
}

package com.sollenex.android.stock.view.tableview.uidata;

/**
 * A cell of the stock table.
 */
public class Cell extends CellData {

    public Cell(Object data) {
        super(data);
    }
}

package com.sollenex.android.stock.view.tableview.uidata;

/**
 * What one table cell shows: a text, or the value a holder turns into a view (an image id).
 */
public class CellData {
    private final Object data;

    public CellData(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}

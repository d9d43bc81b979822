package com.sollenex.android.stock.model;

import java.util.List;

/**
 * A table of a profile page: its title and rows of cells.
 */
public class F10Table {

    private String title;
    private List<List<F10Unit>> rows;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<List<F10Unit>> getRows() {
        return rows;
    }

    public void setRows(List<List<F10Unit>> rows) {
        this.rows = rows;
    }

}

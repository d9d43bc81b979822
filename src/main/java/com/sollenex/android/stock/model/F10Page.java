package com.sollenex.android.stock.model;

/**
 * A profile page made of tables.
 */
public class F10Page {

    private F10Table[] tables;

    public F10Table[] getTables() {
        return tables;
    }

    public void setTables(F10Table[] tables) {
        this.tables = tables;
    }

}

package com.sollenex.android.stock.model;

/**
 * One index of the quote page's index bar (type names the index), with its switch and place.
 */
public class IndexBean extends SwitchSetting {

    public IndexBean() {
    }

    public IndexBean(String type, int onOff, int orderId) {
        super(type, onOff, orderId);
    }

    /** An independent copy, so edits on a settings screen don't touch the saved list. */
    public IndexBean copy() {
        IndexBean copy = new IndexBean();
        copyTo(copy);
        return copy;
    }
}

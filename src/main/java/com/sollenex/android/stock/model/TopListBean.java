package com.sollenex.android.stock.model;

/**
 * One ranking list of the quote center (type names the list), with its switch and place.
 */
public class TopListBean extends SwitchSetting {

    public TopListBean() {
    }

    public TopListBean(String type, int onOff, int orderId) {
        super(type, onOff, orderId);
    }

    /** An independent copy, so edits on a settings screen don't touch the saved list. */
    public TopListBean copy() {
        TopListBean copy = new TopListBean();
        copyTo(copy);
        return copy;
    }
}

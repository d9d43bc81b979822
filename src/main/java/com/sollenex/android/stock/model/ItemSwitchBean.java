package com.sollenex.android.stock.model;

/**
 * One kind of stock event or notice the user can switch on and off (type "notice",
 * "event_switch", ...), with the name the settings screen shows.
 */
public class ItemSwitchBean extends SwitchSetting {

    private String name;

    public ItemSwitchBean() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** An independent copy, so edits on a settings screen don't touch the saved list. */
    public ItemSwitchBean copy() {
        ItemSwitchBean copy = new ItemSwitchBean();
        copyTo(copy);
        copy.name = name;
        return copy;
    }
}

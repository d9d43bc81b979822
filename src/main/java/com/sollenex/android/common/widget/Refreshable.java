package com.sollenex.android.common.widget;

/**
 * A page that its container can tell to load its data again.
 */
public interface Refreshable {
    void refresh();
}

package com.sollenex.android.common.widget.item;

/**
 * A view that a list shows as one of its items; the views that implement it bind their own data.
 */
public interface ItemView {
}

package com.sollenex.android.trade;

/**
 * Callbacks from the inline order panel (OrderLiteFragment) to the screen that hosts it.
 */
public interface OrderLiteListener {

    /**
     * The close button of the panel was tapped.
     */
    void onClose();

    /**
     * The panel is being dismissed.
     *
     * @param silent      true when the last order ended in success
     * @param immediately true when the keyboard is dismissed with the panel
     */
    void onHide(boolean silent, boolean immediately);

    /**
     * The full order screen was asked for.
     */
    void onViewOrders();

    /**
     * The panel opens for a new order.
     */
    void onShow(boolean animation);
}

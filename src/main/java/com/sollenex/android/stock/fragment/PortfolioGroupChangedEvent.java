package com.sollenex.android.stock.fragment;

/**
 * Posted on the event bus when the user's portfolio groups were added, removed, renamed or
 * reordered, so that screens showing the groups load them again.
 */
public class PortfolioGroupChangedEvent {

    /**
     * Has no fields, so receivers can tell it apart only by its type.
     */
    public static class Event {
    }
}

package com.sollenex.android.common.widget;

/**
 * A page that its container can tell to load its data again. A page overrides the hooks it
 * needs: reload falls back to refresh, and a page coming into view reloads.
 */
public interface Refreshable {
    default void refresh() {
    }

    /** Loads the page's data again from its start. */
    default void reload() {
        refresh();
    }

    /** Called when the page's own pull-to-refresh was pulled. */
    default void onRefresh() {
    }

    /** Called when the page is shown. */
    default void onPageShown() {
    }

    /** Shows the ad of this ad space on the page. */
    default void showAd(String adCode) {
    }

    /** Called by the container when the page comes into view. */
    default void onPageVisible() {
        reload();
    }
}

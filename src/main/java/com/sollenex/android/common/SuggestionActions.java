/*
 * Callbacks for a suggestion list: pick a symbol, dismiss, retry, and visibility changes.
 */
package com.sollenex.android.common;

public interface SuggestionActions {
    void onSelected(String symbol);
    void onDismiss();
    void onRetry();
    void onVisibilityChanged(boolean visible);
}

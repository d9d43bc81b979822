/*
 * Contract for a ranking page that its host can tell to reload its data or to empty it.
 */
package com.sollenex.android.stock;

public interface RankPageCallback {
    void refreshData();

    void clearData();

}

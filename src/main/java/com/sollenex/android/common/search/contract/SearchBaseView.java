/*
 * Marker view interface for search screens that adds nothing to Presenter.
 */
package com.sollenex.android.common.search.contract;

import com.sollenex.android.base.Presenter;

public interface SearchBaseView extends Presenter {
}

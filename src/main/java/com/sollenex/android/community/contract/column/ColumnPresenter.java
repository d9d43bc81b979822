package com.sollenex.android.community.contract.column;

import com.sollenex.android.base.Presenter;

/**
 * The presenter of an author's column page.
 */
public interface ColumnPresenter extends Presenter {

    /** Loads the first page again (refresh) or the next one. */
    void loadStatuses(boolean refresh);

    void setFollowing(boolean following);

    void onLoggedIn();

    void onColumnPublished();
}

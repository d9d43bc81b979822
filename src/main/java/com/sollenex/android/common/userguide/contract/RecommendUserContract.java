package com.sollenex.android.common.userguide.contract;

import com.sollenex.android.base.Presenter;
import com.sollenex.android.common.userguide.RecommendUserByStock;

import java.util.List;

/**
 * The users recommended for the stocks just imported: the list shows them by stock, the
 * presenter loads them and follows the chosen ones.
 */
public interface RecommendUserContract {

    interface IView {
        void onRecommendUsersLoaded(List<RecommendUserByStock> recommendUsers);

        void closePage();
    }

    interface IPresenter extends Presenter {
        /** Leaves the page without following anyone. */
        void close();

        /** Follows the users, then leaves the page. */
        void followUsers(List<Long> userIds);
    }
}

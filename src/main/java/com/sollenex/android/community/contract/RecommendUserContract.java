package com.sollenex.android.community.contract;

import com.sollenex.android.client.RequestOwner;
import com.sollenex.android.community.contract.recommenduser.RecommendUserPresenter;
import com.sollenex.android.community.model.User;

import java.util.ArrayList;

/**
 * A paged user list with follow actions: what its presenter tells the screen and what the screen
 * asks of it. The screen owns the presenter's requests.
 */
public interface RecommendUserContract {

    interface View extends RequestOwner {
        /** One loaded page; null when the page could not be loaded. */
        void showUsers(ArrayList<User> users);
    }

    interface Presenter extends RecommendUserPresenter {
        void release();

        /** The screen's view is gone: the presenter lets go of what it holds. */
        @Override
        default void stop() {
            release();
        }
    }
}

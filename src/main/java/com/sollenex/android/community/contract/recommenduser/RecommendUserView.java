package com.sollenex.android.community.contract.recommenduser;

import com.sollenex.android.community.contract.RecommendUserContract;
import com.sollenex.android.community.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommended-user page: takes each page of users that its presenter loads.
 */
public interface RecommendUserView extends RecommendUserContract.View {

    /** One page of users; null when the page could not be loaded. */
    void onUsersLoaded(List<User> users);

    @Override
    default void showUsers(ArrayList<User> users) {
        onUsersLoaded(users);
    }
}

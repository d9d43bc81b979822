/*
 * User search contract: the view loads a page of users for a query, optionally locally, and the
 * callback returns them with the query and a flag for more pages.
 */
package com.sollenex.android.common.search.contract;

import com.sollenex.android.base.Presenter;
import com.sollenex.android.community.model.User;

import java.util.List;

/**
 * @FILELocation com.sollenex.android.common.search.contract.UserContract
 */
public class UserContract {
    public interface UserView extends Presenter {
        void loadUsers(String query, int page, int size, boolean local);
    }

    public interface UserListCallback {
        void onUsersLoaded(String query, List<User> users, boolean more);
    }
}

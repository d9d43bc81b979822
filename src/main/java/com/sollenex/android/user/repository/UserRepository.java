/*
 * Works as a facade over the locally stored user table. getInstance reuses the cached repository
 * only while the current account id still matches its userId, and otherwise replaces it. Every
 * save and query goes straight to the user DAO from the database manager's session. The stored
 * userId only decides whether the instance is reused: the query methods take ids as arguments, and
 * getCurrentUser reads its id from AccountManager.
 */
package com.sollenex.android.user.repository;

import com.sollenex.android.common.core.db.DatabaseManager;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.model.UserDao;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.account.AccountUtils;

import java.util.List;
import java.util.Set;


public class UserRepository {

    private static UserRepository instance;

    private long userId;

    private UserRepository(long userId) {
        this.userId = userId;
    }

    // A new repository is created whenever the logged-in user changes
    public synchronized static UserRepository getInstance() {
        long userId = AccountUtils.getCurrentUserId();
        if (instance == null || instance.userId != userId) {
            instance = new UserRepository(userId);
        }
        return instance;
    }

    /** The signed-in user this repository serves; 0 when nobody is signed in. */
    public long getUserId() {
        return userId;
    }

    public boolean saveUser(User user) {
        // insertOrReplace returns the row id, and a positive value is taken as success.
        return DatabaseManager.getInstance()
                .getDaoSession()
                .getUserDao()
                .insertOrReplace(user) > 0;
    }

    public void saveUsers(List<User> users) {
        // Writes the whole list in one transaction rather than one write per user.
        DatabaseManager.getInstance()
                .getDaoSession()
                .getUserDao()
                .insertOrReplaceInTx(users);
    }

    /**
     * unique gives null when no row has this user id.
     */
    public User getUserById(long userId) {
        return DatabaseManager.getInstance()
                .getDaoSession()
                .getUserDao()
                .queryBuilder()
                .where(UserDao.Properties.UserId.eq(userId))
                .unique();
    }

    public User getCurrentUser() {
        return getUserById(AccountManager.getInstance().getUserId());
    }

    /**
     * Matches only rows where both FollowMe and Following are true, meaning each user follows the
     * other.
     */
    public List<User> getMutualFollowers() {
        return DatabaseManager.getInstance()
                .getDaoSession()
                .getUserDao()
                .queryBuilder()
                .where(UserDao.Properties.FollowMe.eq(true), UserDao.Properties.Following.eq(true))
                .list();
    }

    /**
     * The query is used as a LIKE pattern unchanged, so callers supply any wildcards. "abc"
     * matches only that exact text, while "%abc%" matches it anywhere in the screen name,
     * description or remark.
     */
    public List<User> searchUsers(String query) {
        return DatabaseManager.getInstance()
                .getDaoSession()
                .getUserDao()
                .queryBuilder()
                .whereOr(
                        UserDao.Properties.ScreenName.like(query),
                        UserDao.Properties.Description.like(query),
                        UserDao.Properties.Remark.like(query))
                .list();
    }

    /**
     * Returns only users stored locally; ids with no row are simply missing from the result.
     */
    public List<User> getUsersByIds(Set<Long> ids) {
        return DatabaseManager.getInstance()
                .getDaoSession()
                .getUserDao()
                .queryBuilder()
                .where(UserDao.Properties.UserId.in(ids))
                .list();
    }
}

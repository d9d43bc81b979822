package com.sollenex.android.community.contract.recommenduser;

import com.sollenex.android.base.Presenter;

/**
 * The recommended-user page's presenter: pages of users and the follow actions on them.
 */
public interface RecommendUserPresenter extends Presenter {

    void loadUsers(int industryId, int count, int page, boolean clear);

    void followUser(long userId);

    void unfollowUser(long userId);
}

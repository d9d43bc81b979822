/*
 * Callbacks a liked-user row raises when its user, its follow button or its followed button is
 * tapped.
 */
package com.sollenex.android.community.status.liked;

import com.sollenex.android.community.model.User;

public interface LikedActionListener {

    void onUserClick(User user);

    void onFollowClick(User user);

    void onUnfollowClick(User user);


}

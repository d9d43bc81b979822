package com.sollenex.android.community;

/**
 * The users that a user follows: the user list opened from the follows count, where
 * "extra_list_type" is 1.
 */
public class UserFollowingActivity extends UserListActivity {
}

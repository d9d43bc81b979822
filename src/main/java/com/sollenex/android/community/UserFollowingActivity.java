/*
 * Hosts the followed-users list for the user in the extra, using 0 as the user id when none is
 * given.
 */
package com.sollenex.android.community;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.community.fragment.UserListFragment;
import com.sollenex.android.community.model.User;
import com.sollenex.temp.classes.AppBaseActivity;

/**
 * The users that a user ("extra_user") follows, opened from the follows count: the
 * followed-users list (UserListFragment), all groups.
 */
public class UserFollowingActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.profile_follows);
        setContentView(R.layout.activity_user_following);
        // Added only on a fresh start; after recreation the fragment manager restores the
        // fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            User user = getIntent().getParcelableExtra("extra_user");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container_id, UserListFragment.newInstance(user == null ? 0 : user.getUserId(), 0))
                    .commit();
        }
    }
}

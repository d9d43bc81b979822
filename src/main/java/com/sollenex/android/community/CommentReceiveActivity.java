/*
 * Hosts CommentReceiveFragment in a container built in code, passing the launching intent's extras
 * on as the fragment's arguments. It resets the stored unread-comment count to zero every time it
 * is created. On resume it cancels the notification with id 1. In night mode it applies the night
 * theme instead of running the base router setup.
 */
package com.sollenex.android.community;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.temp.AppBaseActivity;

/**
 * 收到的评论列表页
 */

public class CommentReceiveActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout mContainer = new FrameLayout(this);
        // The container needs an id so the fragment transaction can target it and a restored
        // fragment can reattach to it after recreation.
        mContainer.setId(R.id.fragment_container_id);
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new CommentReceiveFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(mContainer.getId(), fragment).commit();
        }
        setContentView(mContainer);
        SnowballPreferences.setLastUnreadCommentCount(this, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
    }

    @Override protected void initAppRouter() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}

/*
 * Hosts a MentionMeFragment in a full-screen container built in code, passing the launching
 * intent's extras on as the fragment's arguments. It also clears a posted notification each time
 * the screen resumes.
 */
package com.sollenex.android.community;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.temp.AppBaseActivity;

public class MentionMeStatusActivity extends AppBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(R.id.fragment_container_id);
        setContentView(frameLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding it again would stack a duplicate.
        if(savedInstanceState == null){
            Fragment fragment = new MentionMeFragment();
            fragment.setArguments(this.getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container_id,fragment,"fragment_tag").commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        NotificationManager mng = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification with id 3 on every resume, including returns from other
        // screens.
        mng.cancel(3);
    }

    @Override
    protected void initAppRouter() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}

/*
 * Hosts a hot-topic fragment in a container built in code, and allows swipe-back only while that
 * fragment's pager is on its first page.
 */
package com.sollenex.android.community;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.commonui.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.community.fragment.HotTopicFragment;
import com.sollenex.temp.AppBaseActivity;

/**
 * 展示热门话题
 */
public class TodayTopicActivity extends AppBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.today_topic_news);

        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);
        // The fixed id lets the fragment transaction target this layout and lets a restored
        // fragment find its container after recreation.
        layout.setId(R.id.fragment_container_id);
        setContentView(layout);

        // After recreation the fragment manager restores the fragment, so it is added only on
        // first creation.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            HotTopicFragment fragment = new HotTopicFragment();
            // The page selector from the launching intent, default 0, is handed to the fragment as
            // an argument.
            int viewWhich = getIntent().getIntExtra("view_which", 0);
            Bundle bundle = new Bundle();
            bundle.putInt("view_which", viewWhich);
            fragment.setArguments(bundle);
            ft.add(layout.getId(), fragment, "fragment_tag");
            ft.attach(fragment);
            ft.commit();
        }
    }

    @Override
    protected boolean supportsSwipeBack() {
        // Returns true only when the tagged fragment exists, has a pager and the pager is on page
        // 0; any other page, or a missing fragment or pager, gives false.
        HotTopicFragment hotTopicFragment = (HotTopicFragment) getSupportFragmentManager().findFragmentByTag("fragment_tag");
        if (hotTopicFragment != null) {
            SwitchSwipeEnableViewPager mPager = hotTopicFragment.getPager();
            if (mPager != null && mPager.getCurrentItem() == 0) {
                return true;
            }
        }

        return false;
    }
}

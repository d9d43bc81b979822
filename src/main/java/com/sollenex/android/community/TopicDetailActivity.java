/*
 * Shows two tabbed pages of group topics, one for all and one for discussions, built from fixed
 * group entries. The adapter creates one fragment per group and caches each instance in an array
 * shared with the activity. The tab indicator reads the page titles from the same group list.
 */
package com.sollenex.android.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.community.fragment.GroupTopicFragment;
import com.sollenex.android.community.model.UserGroup;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

public class TopicDetailActivity extends AppBaseActivity {

    /**
     * Indexed by page; entries stay null until instantiateItem stores the fragment for that page,
     * and its length is the page count.
     */
    private GroupTopicFragment fragments[] = null;
    private MyFragmentStatePagerAdapter adapter;

    @BindView(R.id.indicator)
    TabPageIndicator tabPageIndicator;

    @BindView(R.id.pager)
    ViewPager viewPager;

    private ArrayList<UserGroup> userGroups = new ArrayList<UserGroup>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //hide title
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        setContentView(R.layout.activity_topic_detail);

        ButterKnife.bind(this);

        UserGroup userGroup = new UserGroup();
        userGroup.setGroupId(1L);
        userGroup.setName(getString(R.string.all));

        UserGroup userGroup1 = new UserGroup();
        userGroup1.setGroupId(2L);
        userGroup1.setName(getString(R.string.status_source_disuss));

        userGroups.add(userGroup);
        userGroups.add(userGroup1);

        // The array is sized from the group list, so adding a group here adds a page.
        fragments = new GroupTopicFragment[userGroups.size()];
        adapter = new MyFragmentStatePagerAdapter(getSupportFragmentManager());
        adapter.notifyDataSetChanged();
        viewPager.setAdapter(adapter);
        // The indicator is linked after the adapter is set, so it can build one tab per page
        // title.
        tabPageIndicator.setViewPager(viewPager);
    }


    class MyFragmentStatePagerAdapter extends FragmentPagerAdapter {

        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns a cached fragment when one exists; otherwise it creates a new one for the
            // group, marked visible only if it is the pager's current page, which is page 0 on
            // first load.
            if (fragments[position] != null) {
                return fragments[position];
            }
            boolean visible = viewPager.getCurrentItem() == position;
            return GroupTopicFragment.newInstance(userGroups.get(position), visible);
        }

        @Override
        public Object instantiateItem(ViewGroup group, int position) {
            // The superclass returns a fragment already held by the fragment manager or calls
            // getItem; either way the result is cached so getItem can reuse it.
            GroupTopicFragment fragment = (GroupTopicFragment) super.instantiateItem(group, position);
            fragments[position] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            // Zero pages while the array is unset.
            return fragments == null ? 0 : fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return userGroups.get(position).getName();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on each data-set change
            // and instantiate it again.
            return POSITION_NONE;
        }
    }
}

/*
 * Hosts a two-tab pager for searching stocks and portfolio cubes from one shared search box.
 * onCreate wires the pager, tab indicator and search view, then builds both search fragments on
 * the same input view and stores them in the fragments array that the adapter serves. Typing and
 * tab changes both go to searchCurrentTab, which shows the tabs and sends the current text to the
 * fragment on the visible page. The adapter keeps that array pointing at the instances the
 * fragment manager actually uses.
 */
package com.sollenex.android.community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.common.search.CubeSearchFragment;
import com.sollenex.android.common.search.StockSearchFragment;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.temp.AppBaseActivity;

public class SearchStockCubeActivity extends AppBaseActivity {
    /**
     * Titles in page order; the length of this array sets the page count, so it must match the
     * fragments array.
     */
    private String[] tabTitles = {"股票", "组合"};

    private TabPageIndicator tabIndicator;
    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    /**
     * Index 0 is the stock search and index 1 the cube search; searchCurrentTab casts on that
     * order.
     */
    private Fragment[] fragments;

    private SNBSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmy_search_stock_cube_activity);
        initCustomTitle();
        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.pager);
        searchView = (SNBSearchView) findViewById(R.id.search_view);
        pagerAdapter = new ViewPageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        // Any change of scroll state reruns the search, so moving to another tab searches it with
        // the text already typed.
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                searchCurrentTab();
            }
        });
        searchView.setWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchCurrentTab();
            }
        });
        searchView.setShowClose(false);
        searchView.setHintText(getString(R.string.search_cube_stock));
        searchView.bindActivity(this);
        // Tabs stay hidden until there is a search history or the user starts searching
        String s = AppPreferences.getString("search_stock_history", "");
        // An empty or missing history string hides the tabs; the first search makes them visible
        // again.
        if (TextUtils.isEmpty(s)) {
            tabIndicator.setVisibility(View.GONE);
        }
        StockSearchFragment stockSearchFragment = new StockSearchFragment();
        stockSearchFragment.setInputView(searchView.getInputView());
        stockSearchFragment.setState(1);
        CubeSearchFragment cubeSearchFragment = new CubeSearchFragment();
        cubeSearchFragment.setInputView(searchView.getInputView());
        cubeSearchFragment.setState(1);
        // getItem reads this array, so it has to be filled before the pager requests a page.
        fragments = new Fragment[]{stockSearchFragment, cubeSearchFragment};
    }

    private void initCustomTitle() {
        getSupportActionBar().hide();
        View backicon = findViewById(R.id.rl_action_back);
        TextView backText = (TextView) findViewById(R.id.tv_action_back);
        final TextView txBacktitle = (TextView) findViewById(R.id.tv_action_bar_title_1);
        // Tapping the back icon acts like the system back button.
        backicon.setOnClickListener(this::onBackClick);
        txBacktitle.setText("添加股票或组合");
        backText.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_text_level2_color, this));
    }

    private void onBackClick(View v) {
        onBackPressed();
    }

    private void searchCurrentTab() {
        // This re-shows the tabs even when onCreate hid them for lack of history.
        tabIndicator.setVisibility(View.VISIBLE);
        String text = searchView.getInputText();
        // A page index other than 0 or 1 sends no search.
        if (viewPager.getCurrentItem() == 0) {
            // getItem hands back the instance the pager shows, so the search goes to that
            // object.
            StockSearchFragment stockSearchFragment = (StockSearchFragment) pagerAdapter.getItem(0);
            stockSearchFragment.doSearch(text);
        } else if (viewPager.getCurrentItem() == 1) {
            CubeSearchFragment cubeSearchFragment = (CubeSearchFragment) pagerAdapter.getItem(1);
            cubeSearchFragment.doSearch(text);
        }
    }

    @Override
    protected void initAppRouter() {
        // In night mode only the night theme is set, and the parent's handling is skipped.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }

    private class ViewPageAdapter extends FragmentPagerAdapter {


        public ViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index in range; with two titles, position 1 gives 1 % 2 = 1.
            return tabTitles[position % tabTitles.length];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position % fragments.length];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The parent returns the fragment the manager already holds for this page, such as one
            // restored after the activity is recreated, or else a new one from getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Storing that instance lets getItem and searchCurrentTab reach the fragment actually
            // on screen, not a detached copy built in onCreate.
            fragments[position % fragments.length] = fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages, one per title.
            return tabTitles.length;
        }


    }
}

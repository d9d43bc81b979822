/*
 * Supplies ViewPager pages for the search result tabs, building one BaseSearchFragment per tab and
 * giving each the shared listener, input EditText and current keyword. Tab titles live in a static
 * list, so setConfig replacing them affects every adapter instance, and getCount follows that
 * list. setConfig allocates the array that instantiateItem fills, so it must run before pages are
 * created; getFragments then returns the pages recorded so far.
 */
package com.sollenex.android.common.search;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sollenex.android.community.model.SearchConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * Four default titles, used until a config with a non-empty tab list replaces them.
     */
    public static List<String> titles = new ArrayList<String>(Arrays.asList("综合", "股票", "用户", "组合"));

    public final static int FRAGMENT_COUNT = 4;
    public final static int COMPOSITE = 1;
    public final static int STOCK = 2;
    public final static int USER = 3;
    public final static int CUBE = 4;
    public final static int CONTENT = 5;
    public final static int SPECIAL = 6;
    public final static int TACTIC = 7;

    private SearchFragmentListener mListener;
    private String mKeyword;
    private EditText mSearchInput;
    private BaseSearchFragment[] mFragments;
    private SearchConfig config;

    public void setConfig(SearchConfig config) {
        this.config = config;
        if (config != null) {
            // A null config or an empty tab list keeps the current titles; the fragment array is
            // resized to the title count either way.
            if (config.getTab() != null && config.getTab().size() != 0) {
                titles.clear();
                for (int i = 0; i < config.getTab().size(); i++)
                    titles.add(config.getTab().get(i).getName());
            }
        }
        mFragments = new BaseSearchFragment[titles.size()];
    }

    public SearchFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public SearchFragmentAdapter(FragmentManager fm, String keyword) {
        super(fm);
        mKeyword = keyword;
    }

    public void setFragmentListener(SearchFragmentListener listener) {
        mListener = listener;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }

    public void setEditText(EditText view) {
        mSearchInput = view;
    }

    @Override
    public BaseSearchFragment getItem(int position) {
        BaseSearchFragment fragment;
        int tabId;
        // Config tab ids take priority; with no config, or beyond the config's list, the id is
        // position + 1, so position 1 maps to STOCK.
        if (config != null && config.getTab() != null && position < config.getTab().size())
            tabId = config.getTab().get(position).getTabId();
        else
            tabId = position + 1;
        switch (tabId) {
            case COMPOSITE:
                fragment = new CompositeSearchFragment();
                fragment.setListener(mListener);
                fragment.setInputView(mSearchInput);

                Bundle compositeArgs = new Bundle();
                compositeArgs.putString("extra_keyword", mKeyword);
                fragment.setArguments(compositeArgs);
                break;
            case STOCK:
                fragment = new StockSearchFragment();
                fragment.setListener(mListener);
                fragment.setInputView(mSearchInput);

                Bundle stockArgs = new Bundle();
                stockArgs.putString("extra_keyword", mKeyword);
                fragment.setArguments(stockArgs);
                break;
            case USER:
                fragment = new UserSearchFragment();
                fragment.setListener(mListener);
                fragment.setInputView(mSearchInput);

                Bundle userArgs = new Bundle();
                userArgs.putString("extra_keyword", mKeyword);
                fragment.setArguments(userArgs);
                break;
            case CUBE:
                fragment = new CubeSearchFragment();
                fragment.setListener(mListener);
                fragment.setInputView(mSearchInput);

                Bundle cubeArgs = new Bundle();
                cubeArgs.putString("extra_keyword", mKeyword);
                fragment.setArguments(cubeArgs);
                break;
            // Any other id, including CONTENT, SPECIAL and TACTIC, gets a composite search page.
            default:
                fragment = new CompositeSearchFragment();
                fragment.setListener(mListener);
                fragment.setInputView(mSearchInput);

                Bundle bundle = new Bundle();
                bundle.putString("extra_keyword", mKeyword);
                fragment.setArguments(bundle);
                break;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseSearchFragment fragment = (BaseSearchFragment) super.instantiateItem(container, position);
        // Records the page the base adapter actually returns, which may be an existing instance
        // rather than a new getItem result.
        mFragments[position] = fragment;
        return fragment;
    }

    public BaseSearchFragment[] getFragments() {
        return mFragments;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged drop and recreate every page, so a new config
        // or keyword reaches fresh fragments.
        return POSITION_NONE;
    }

    /**
     * Callbacks handed to every search page created by getItem.
     */
    public interface SearchFragmentListener {
        void onTabChanged(int tabId);

        void onSearchTabEvent(int type, int tabId, String keyword);

        void onLoadStateChanged(boolean loading);
    }
}

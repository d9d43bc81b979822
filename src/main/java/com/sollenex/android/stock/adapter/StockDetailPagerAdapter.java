/*
 * Pages through a list of quotes with one StockDetailFragment per page. It reports a virtual page
 * count many times the list size, so the pager can scroll far in either direction through the list
 * repeatedly, and it maps each virtual position back to a quote by modulo. instantiateItem adds
 * fragments in a FragmentTransaction that finishUpdate commits. destroyItem only parks a fragment
 * in a pool, and the next instantiateItem reuses it with a new quote. A map from fragment to
 * virtual position lets callers find the fragment at a position or its two neighbours.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.stock.stockdetail.StockDetailFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class StockDetailPagerAdapter extends PagerAdapter {

    private FragmentManager mFragmentManager;
    private ArrayList<StockQuote> mStockQuoteList = new ArrayList<StockQuote>();
    private FragmentTransaction mCurTransaction = null;
    private Fragment mCurrentPrimaryItem = null;
    private Context context;

    /**
     * Fragments released by destroyItem, waiting for reuse. They stay added to the FragmentManager
     * while pooled.
     */
    private Queue<StockDetailFragment> fragmentPool = new LinkedList<>();
    private int type;
    private String tabName;

    /**
     * Each tracked fragment with the virtual position it last showed. Reuse overwrites a
     * fragment's entry, so each fragment holds one position.
     */
    private Map<StockDetailFragment, Integer> fragments = new HashMap<>();
    public StockDetailPagerAdapter(FragmentManager mFragmentManager, Context context, ArrayList<StockQuote> stockQuoteArrayList, int type, String tabName) {
        this.mFragmentManager = mFragmentManager;
        this.context = context;
        this.type = type;
        this.mStockQuoteList = stockQuoteArrayList;
        this.tabName = tabName;
    }

    /**
     * A single quote gives one page. Otherwise the list is repeated 1000, 100 or 10 times for
     * lists under 10, 100 or 1000 quotes; for example, 3 quotes give 3000 pages. Every result is a
     * multiple of the list size, and an empty list gives 0 pages.
     */
    @Override
    public int getCount() {
        if (mStockQuoteList == null) {
            return 0;
        }
        if (mStockQuoteList.size() == 1) {
            return 1;
        } else if (mStockQuoteList.size() < 10) {
            return mStockQuoteList.size() * 1000;
        } else if (mStockQuoteList.size() < 100) {
            return mStockQuoteList.size() * 100;
        } else if (mStockQuoteList.size() < 1000) {
            return mStockQuoteList.size() * 10;
        } else {
            return mStockQuoteList.size();
        }
    }

    /**
     * Creates a fresh fragment for the real quote and records the fragment's virtual position.
     */
    public StockDetailFragment getItem(int position) {
        int realPosition = toRealPosition(position);
        StockDetailFragment stockDetailFragment = StockDetailFragment.newInstance(mStockQuoteList.get(realPosition), type, tabName);
        fragments.put(stockDetailFragment, position);
        return stockDetailFragment;
    }

    public int toRealPosition(int position) {
        // Because the count is a multiple of the size, this equals position mod size. Java's
        // remainder keeps the dividend's sign, hence the correction below. Example: 3 quotes,
        // count 3000, position 1501 gives (1501 - 3000) % 3 = -2, plus 3 is 1. The list must be
        // non-empty, because modulo by zero throws.
        int realPosition = (position - getCount()) % mStockQuoteList.size();
        if (realPosition < 0)
            realPosition += mStockQuoteList.size();
        return realPosition;
    }

    /**
     * Values are Integer, so == against the int position unboxes and compares values. With no
     * match, a new unattached fragment is returned rather than null.
     */
    public StockDetailFragment getCurrentFragment(int pos) {
        int position = pos;
        if (fragments.containsValue(position)) {
            for (Map.Entry<StockDetailFragment, Integer> entryFragment : fragments.entrySet()) {
                if (entryFragment.getValue() == position) {
                    return entryFragment.getKey();
                }
            }
        }
        return new StockDetailFragment();
    }

    public Map<StockDetailFragment, Integer> getAllFragments() {
        return fragments;
    }

    public StockDetailFragment getCurrentShowFragment(int position) {
        return getPositionFragment(position);
    }


    /**
     * Same lookup as getCurrentFragment, but returns null when no fragment holds the position.
     */
    private StockDetailFragment getPositionFragment(int position) {
        if (fragments.containsValue(position)) {
            for (Map.Entry<StockDetailFragment, Integer> entryFragment : fragments.entrySet()) {
                if (entryFragment.getValue() == position) {
                    return entryFragment.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Collects the tracked fragments one position before and one after positionCur. Position 0 has
     * no earlier neighbour, and untracked neighbours are left out.
     */
    public Map<StockDetailFragment, Integer> getHideFragments(int positionCur) {
        Map<StockDetailFragment, Integer> hideFragments = new HashMap<>();
        int behind = positionCur - 1;
        if (behind != -1 && fragments.containsValue(behind)) {
            hideFragments.put(getPositionFragment(behind), behind);
        }
        int front = positionCur + 1;
        if (fragments.containsValue(front)) {
            hideFragments.put(getPositionFragment(front), front);
        }
        return hideFragments;
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        // Fragments are added to the container by its id, so a container without an id cannot host
        // them.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this
                    + " requires a view id");
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // One transaction gathers every add and remove of an update pass until finishUpdate
        // commits it.
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        StockDetailFragment f;
        if (fragmentPool.size() > 0) {
            // Reuse a pooled fragment; any further pooled fragment is discarded
            f = fragmentPool.poll();
            fragments.put(f, position);
            // resetQuote gives the reused fragment the quote for its new position, so no new
            // fragment is created.
            f.resetQuote(mStockQuoteList.get(toRealPosition(position)));
            if (fragmentPool.size() > 0) {
                Fragment removeF = fragmentPool.poll();
                fragments.remove(removeF);
                mCurTransaction.remove(removeF);
            }
        } else {

            f = getItem(position);
            mCurTransaction.add(container.getId(), f);
        }
        // New and reused pages start hidden from the menu and the user. setPrimaryItem later marks
        // the current page visible.
        if (f != mCurrentPrimaryItem) {
            f.setMenuVisibility(false);
            f.setUserVisibleHint(false);
        }
        return f;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        StockDetailFragment stockQuote = (StockDetailFragment) object;
        // The fragment is not removed here, only queued for reuse by the next instantiateItem.
        fragmentPool.offer(stockQuote);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the primary page changes: the old page is hidden and the new one shown,
        // for both the menu and the visibility hint.
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (mCurTransaction != null) {
            // Committing now, with state loss allowed, applies the adds and removes at once. The
            // fragments' views then exist when the pager matches them in isViewFromObject.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page view belongs to a fragment when it is that fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    /**
     * Queues removal of pooled fragments in the pending transaction, which is committed only when
     * finishUpdate next runs. Fragments still on screen are not removed here. Both tracking
     * structures are then emptied.
     */
    public void onDestory() {
        mCurrentPrimaryItem = null;
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        for(StockDetailFragment f : fragmentPool) {
            mCurTransaction.remove(f);
        }
        fragmentPool.clear();
        fragments.clear();
    }
}

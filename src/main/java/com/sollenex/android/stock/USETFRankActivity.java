/*
 * Hosts a tab strip and a view pager with one FundRankFragment per fund type fetched from the HTTP
 * client. The launching USETFType, passed as the parcelable "bean", picks the initial tab by
 * matching its parent type. Only that tab's fragment also receives the ETF type. Fragments are
 * cached in a SparseArray keyed by fund type value rather than by position; getItem,
 * instantiateItem and destroyItem keep the cache in step with the pager. Selecting a page calls
 * onPageVisible on its cached fragment. initViews must run before loadFundTypes because the load
 * callback uses the adapter, pager and indicator.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.viewpagerindicator.TabPageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.widget.Refreshable;
import com.sollenex.android.commonui.widget.SwitchSwipeEnableViewPager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.fragment.FundRankFragment;
import com.sollenex.android.stock.model.FundType;
import com.sollenex.android.stock.model.USETFType;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行(美股ETF)二级列表
 */
public class USETFRankActivity extends AppBaseActivity {

    /**
     * Null when the activity is started without the "bean" extra; start itself never launches with
     * null.
     */
    private USETFType etfType;

    /**
     * Keyed by FundType.getType(); for types [10, 20] the keys are 10 and 20 whatever the tab
     * positions.
     */
    private SparseArray<Fragment> fragmentCache = new SparseArray<>();
    /**
     * The source of pages, titles and ids; it stays empty until types load, so getCount is 0 until
     * then.
     */
    private List<FundType> fundTypes = new ArrayList<>();

    private FragmentPagerAdapter pagerAdapter;


    public static void start(Context context, USETFType etfType) {
        if (etfType == null) {
            return;
        }

        Intent starter = new Intent(context, USETFRankActivity.class);
        starter.putExtra("bean", etfType);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_us_etf_rank);

        setTitle("示例-ETF");

        initCustomTitle();
        initViews();

        loadFundTypes();
    }


    private void initCustomTitle() {
        // Read once at creation; every later use of etfType checks it for null.
        etfType = getIntent().getParcelableExtra("bean");

    }


    private SwitchSwipeEnableViewPager viewPager = null;
    private TabPageIndicator tabIndicator = null;

    private void initViews() {

        pagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        viewPager =  findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        tabIndicator = findViewById(R.id.indicator);
        tabIndicator.setViewPager(viewPager);
        final View editGroupShadow = findViewById(R.id.edit_group_shadow);

        tabIndicator.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The shadow shows only while the strip can still scroll right. The state checks
                // avoid setting visibility on every scroll event.
                boolean show = tabIndicator.canScrollHorizontally(1);
                if (editGroupShadow.getVisibility() == View.VISIBLE && !show) {
                    editGroupShadow.setVisibility(View.INVISIBLE);
                } else if (editGroupShadow.getVisibility() == View.INVISIBLE && show) {
                    editGroupShadow.setVisibility(View.VISIBLE);
                }
            }
        });

        // Set on the indicator because TabPageIndicator registers itself on the pager and forwards
        // page events to this listener.
        tabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only fragments already in the cache are notified. The cast requires every page
                // fragment to implement Refreshable.
                if (fragmentCache.get(sendPageEvent(position)) != null) {
                    ((Refreshable) fragmentCache.get(sendPageEvent(position))).onPageVisible();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    private void loadFundTypes() {
        // On failure an error toast is shown and the pager keeps its current pages.
        ApiManager.getHttpClient().fetch(3, new HttpCallback<List<FundType>>() {
            @Override
            public void onSuccess(List<FundType> fundRankTypeOptionList) {
                onFundTypesLoaded(fundRankTypeOptionList);
            }

            @Override
            public void onFailure(SNBFClientException ex) {
                ToastUtils.showError(ex);
            }

        });
    }


    /**
     * Defaults to the first tab. It is read by getItem, so only the fragment at this index gets
     * the ETF type.
     */
    int selectedIndex = 0;

    private void onFundTypesLoaded(final List<FundType> types) {

        // A null or empty result keeps the existing pages.
        if (types == null || types.isEmpty()) {
            return;
        }

        fundTypes.clear();
        fundTypes.addAll(types);

        if (etfType != null) {
            for (int i = 0; i < types.size(); i++) {
                // For a parentType of 20 and types [10, 20, 30], selectedIndex becomes 1. The
                // first match wins, and with no match it stays 0.
                if (etfType.getParentType() == types.get(i).getType()) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        pagerAdapter.notifyDataSetChanged();

        // Posted so that the indicator and current item update after the pager has taken in the
        // data change. An offscreen limit equal to the type count keeps every page's fragment
        // alive.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                tabIndicator.notifyDataSetChanged();
                viewPager.setCurrentItem(selectedIndex);
                viewPager.setOffscreenPageLimit(types.size());

                // setCurrentItem(0) on a pager already at 0 fires no onPageSelected, so the first
                // page is told directly. The cast requires page 0's fragment to be cached by this
                // point.
                if (selectedIndex == 0) {
                    ((Refreshable) fragmentCache.get(sendPageEvent(selectedIndex))).onPageVisible();
                }

            }
        });
    }

    //  获取pagerAdapter对应的 key
    private int sendPageEvent(int position) {
        // position must be within fundTypes, or get throws.
        return fundTypes.get(position).getType();
    }

    @Override
    protected boolean supportsSwipeBack() {
        // Swipe-back is allowed before the views exist and on the first tab only, so horizontal
        // swipes on later tabs go to the pager.
        if (viewPager == null) {
            return true;
        }
        return viewPager.getCurrentItem() == 0;
    }

    @Override
    protected void initAppRouter() {
        // In night mode only the night theme is set, and the base router setup is skipped.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // A fragment is built only on a cache miss, so a type keeps its first fragment, and
            // the ETF type, while it stays cached.
            if (fragmentCache.get(sendPageEvent(position)) == null) {

                Fragment fragment;
                // 仅限初次加载
                if (etfType != null && selectedIndex == position) {
                    fragment = FundRankFragment.newInstance(fundTypes.get(position), etfType.getType());
                } else {
                    fragment = FundRankFragment.newInstance(fundTypes.get(position));
                }

                fragmentCache.put(sendPageEvent(position),fragment);
            }

            return fragmentCache.get(sendPageEvent(position));
        }

        @Override
        public
        @NonNull
        Object instantiateItem(
                @NonNull ViewGroup container, int position) {
            // super.instantiateItem may return a fragment the FragmentManager restored instead of
            // one from getItem. Caching it here keeps the cache pointing at the live instance.
            Fragment f = (Fragment) super.instantiateItem(container, position);
            fragmentCache.put(sendPageEvent(position), f);
            return f;
        }


        @Override
        public int getItemPosition(
                @NonNull Object object) {
            // id is the fragment's position in the cache
            int id = POSITION_NONE;
            if (object instanceof Fragment) {
                // SparseArray.indexOfValue compares by identity, so only the exact cached instance
                // is found.
                id = fragmentCache.indexOfValue((Fragment) object);
            }

            // An uncached fragment is reported as removed. A cached one reports its SparseArray
            // index, which is ordered by type key.
            return id == -1 ? POSITION_NONE:id;
        }

        @Override
        public long getItemId(int position) {
            // Ids follow the type value, so the fragment tag tracks the fund type rather than the
            // position; out-of-range positions fall back to the default id.
            if (position < fundTypes.size()) {
                return fundTypes.get(position).getType();
            } else {
                return super.getItemId(position);
            }
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
            if (position >= 0 && position < fundTypes.size()) {
                // Dropping the entry makes the next getItem for this type build a fresh fragment.
                fragmentCache.remove(sendPageEvent(position));
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past the list get an empty title instead of throwing.
            if (fundTypes.size() > position) {
                return fundTypes.get(position).getTypeName();
            }
            return "";
        }

        @Override
        public int getCount() {
            return fundTypes.size();
        }

    }


}

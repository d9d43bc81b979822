/*
 * Supplies a ViewPager with one page for each period in PERIODS, titled by the entry at the same
 * index of TITLES. instantiateItem inflates a fresh page, gives its list the item-click and
 * load-more listeners shared by all pages, and adds it to the container. destroyItem removes it
 * again. The page view itself is the key object that isViewFromObject matches.
 */
package com.sollenex.android.trade.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.sollenex.android.R;
import com.sollenex.android.commonui.widget.LoadingMoreListView;

/**
 * The ranking's pages, one a period. Each page is a ViewGroup whose first child is its list.
 */
public class RankPageAdapter extends PagerAdapter {

    /**
     * The two arrays run in parallel: index i is the page position, its period and its title.
     */
    private static final String[] PERIODS = new String[]{"day", "week", "month", "all"};
    private static final String[] TITLES = new String[]{"日榜", "周榜", "月榜", "总榜"};

    private final Context context;
    private final AdapterView.OnItemClickListener itemClickListener;
    private final LoadingMoreListView.OnLoadMoreListener loadMoreListener;

    public RankPageAdapter(Context context, AdapterView.OnItemClickListener itemClickListener,
                           LoadingMoreListView.OnLoadMoreListener loadMoreListener) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * The position must lie within 0 to 3, or the array access throws.
     */
    public String getPeriod(int position) {
        return PERIODS[position];
    }

    /**
     * A period not in PERIODS, null included, gives position 0, the "day" page; "month" gives 2.
     */
    public int getPositionByPeriod(String period) {
        for (int i = 0; i < PERIODS.length; i++) {
            if (PERIODS[i].equals(period)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return PERIODS.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.trade_sp_rank_page, container, false);
        // The page layout's root must be a ViewGroup whose first child is a LoadingMoreListView,
        // or these casts throw.
        LoadingMoreListView listView = (LoadingMoreListView) ((ViewGroup) page).getChildAt(0);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnLoadMoreListener(loadMoreListener);
        // Adding the page to the container here is what puts it on screen; destroyItem undoes
        // exactly this.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}

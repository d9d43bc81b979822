/*
 * Pages a ViewPager through the LinearLayout rows it is given, and each row serves as both the
 * page view and the page key. update swaps the array and notifies, and then every old page is
 * dropped and the new rows are added.
 */
package com.sollenex.android.stock.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * The market indices' pages: one row of index cells a page.
 */
public class QuoteCenterMarketPagerAdapter extends PagerAdapter {

    private LinearLayout[] rows;

    public QuoteCenterMarketPagerAdapter(LinearLayout[] rows) {
        this.rows = rows;
    }

    public void update(LinearLayout[] rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return rows.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no old page keeps its place. After update it
        // therefore removes them all and instantiates the new rows.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A row must not already have a parent, or addView throws.
        container.addView(rows[position]);
        return rows[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

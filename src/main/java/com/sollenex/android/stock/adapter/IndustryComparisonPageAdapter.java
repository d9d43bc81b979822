package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.sollenex.android.R;

/**
 * The pages of the industry comparison, one a column: each page is a list with its own
 * IndustryCompareAdapter.
 */
public class IndustryComparisonPageAdapter extends PagerAdapter {

    /**
     * The column of each page, in the order of TITLES.
     */
    public static final String[] COLUMNS = {"basiceps", "naps", "peropecashpershare", "netprofit", "mainbusiincome",
            "totalassets", "weightedroe", "salegrossprofitrto", "peTTM", "totalshare"};

    private static final String[] TITLES = {"每股收益", "每股净资产", "每股现金流", "净利润", "营业收入",
            "总资产", "净资产收益率", "毛利率", "市盈率TTM", "总股本"};

    private final Activity activity;
    /**
     * The comparison by the whole quote names each stock with its symbol.
     */
    private final boolean showSymbol;

    public IndustryComparisonPageAdapter(Activity activity, String compareType) {
        this.activity = activity;
        this.showSymbol = TextUtils.equals(compareType, "type_new_industry_compare");
    }

    @Override
    public int getCount() {
        return COLUMNS.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(activity).inflate(R.layout.stock_industry_comparison_page, container, false);
        ListView listView = page.findViewById(R.id.list_view);
        listView.setAdapter(new IndustryCompareAdapter(activity, COLUMNS[position], showSymbol));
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

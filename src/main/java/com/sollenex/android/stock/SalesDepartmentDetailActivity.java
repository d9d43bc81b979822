/*
 * Builds a minimal StockQuote from the name and symbol extras and creates the two page fragments
 * from that quote and the branch id. A FragmentPagerAdapter serves them to a non-swipeable pager,
 * and TabPageIndicator draws its tabs. onDragStart does nothing.
 */
package com.sollenex.android.stock;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.sollenex.android.R;
import com.sollenex.android.commonui.widget.NonSwipeableViewPager;
import com.sollenex.android.stock.fund.longhu.OperationHistoryFragment;
import com.sollenex.android.stock.fund.longhu.OperationStyleFragment;
import com.sollenex.android.stockchart.listener.ChartPressListener;
import com.sollenex.android.stockchart.listener.DragListener;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;
import com.viewpagerindicator.TabPageIndicator;

/**
 * A trading branch of the winners list (extra_branch_id): its operation style and its past
 * operations with the chart of the operated stock, starting from extra_symbol.
 */
public class SalesDepartmentDetailActivity extends AppBaseActivity implements DragListener, ChartPressListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales_department_detail);
        setTitle(R.string.sales_department_title);
        String branchId = getIntent().getStringExtra("extra_branch_id");
        // The quote is built only from the two string extras and is not fetched.
        StockQuote quote = new StockQuote(new Stock(getIntent().getStringExtra("extra_name"),
                getIntent().getStringExtra("extra_symbol")));
        // Both fragments are created once here, and getItem returns them. Index 0 is the style
        // page and index 1 the history page.
        final Fragment[] pages = {OperationStyleFragment.newInstance(quote, branchId),
                OperationHistoryFragment.newInstance(quote, branchId)};
        // Titles are read by position, so the array needs at least two entries for getPageTitle(1)
        // to work.
        final String[] titles = getResources().getStringArray(R.array.sales_department_tabs);
        NonSwipeableViewPager pager = (NonSwipeableViewPager) findViewById(R.id.sales_department_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instance instead of making a new fragment per call.
                return pages[position];
            }

            @Override
            public int getCount() {
                // Always two pages, the length of the prebuilt array.
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabPageIndicator) findViewById(R.id.sales_department_indicator)).setViewPager(pager);
    }

    /**
     * Drag starts reported to this listener are ignored.
     */
    @Override
    public void onDragStart(float x, float y) {
    }
}

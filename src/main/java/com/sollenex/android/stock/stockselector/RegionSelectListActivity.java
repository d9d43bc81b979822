package com.sollenex.android.stock.stockselector;

import android.content.Context;
import android.content.Intent;

import com.sollenex.android.R;
import com.sollenex.android.stock.stockselector.bean.RegionCityBean;

/**
 * Picks the regions of a screening condition (extra_tag names it) from the template's list,
 * those already picked checked; "OK" answers the picked ones.
 */
public class RegionSelectListActivity extends IndustrySelectListActivity {

    public static Intent newIntent(Context context, String tag, String selectedCodes) {
        Intent intent = new Intent(context, RegionSelectListActivity.class);
        intent.putExtra("extra_tag", tag);
        intent.putExtra("extra_selected", selectedCodes);
        return intent;
    }

    @Override
    protected String getListName() {
        return "regions";
    }

    @Override
    protected int getTitleId() {
        return R.string.strategy_select_region;
    }

    @Override
    protected Class<?> getItemType() {
        return RegionCityBean.class;
    }

    @Override
    protected String getName(Object item) {
        return ((RegionCityBean) item).getCity();
    }

    @Override
    protected String getCode(Object item) {
        return ((RegionCityBean) item).getCode();
    }
}

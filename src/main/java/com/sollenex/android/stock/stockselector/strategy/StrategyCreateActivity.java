package com.sollenex.android.stock.stockselector.strategy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sollenex.android.R;
import com.sollenex.android.stock.stockselector.bean.Contact;
import com.sollenex.android.stock.stockselector.bean.CreateStrategyData;
import com.sollenex.android.stock.stockselector.bean.RegionCityBean;
import com.sollenex.android.stock.stockselector.util.StrategyDataUtils;
import com.sollenex.temp.classes.AppBaseActivity;

import java.util.ArrayList;

/**
 * Creates a screening strategy of a category (extra_category, "cn" by default) from the bundled
 * template, starting from the conditions saved for it; the industry and region lists answer
 * here and go on to the conditions.
 */
public class StrategyCreateActivity extends AppBaseActivity {

    private StrategyCreateFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy_create);
        String category = getIntent().getStringExtra("extra_category");
        category = TextUtils.isEmpty(category) ? "cn" : category;
        String name = getIntent().getStringExtra("extra_strategy_name");
        setTitle(TextUtils.isEmpty(name) ? getString(R.string.strategy_create_title) : name);
        CreateStrategyData.StrateGyData strategy = new Gson().fromJson(
                StrategyDataUtils.readTemplate(this).get("strategy"), CreateStrategyData.StrateGyData.class);
        fragment = StrategyCreateFragment.newInstance(strategy, StrategyDataUtils.loadCache(category), category,
                getIntent().getStringExtra("extra_strategy_id"), name);
        getSupportFragmentManager().beginTransaction().replace(R.id.strategy_create_container, fragment).commitNow();
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The fragment asked, so the code carries its index above the low 16 bits.
        if ((requestCode & 0xffff) == 10) {
            fragment.onIndustriesPicked((ArrayList<Contact>) data.getSerializableExtra("extra_industries"), data.getStringExtra("extra_tag"));
        } else if ((requestCode & 0xffff) == 11) {
            fragment.onRegionsPicked((ArrayList<RegionCityBean>) data.getSerializableExtra("extra_regions"), data.getStringExtra("extra_tag"));
        }
    }
}

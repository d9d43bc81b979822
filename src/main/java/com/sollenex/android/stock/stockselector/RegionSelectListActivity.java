package com.sollenex.android.stock.stockselector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sollenex.android.R;
import com.sollenex.android.stock.stockselector.bean.RegionCityBean;
import com.sollenex.android.stock.stockselector.util.StrategyDataUtils;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the regions of a screening condition (extra_tag names it) from the template's list,
 * those already picked checked; "OK" answers the picked ones.
 */
public class RegionSelectListActivity extends AppBaseActivity {

    private final List<RegionCityBean> regions = new ArrayList<>();

    public static Intent newIntent(Context context, String tag, String selectedCodes) {
        Intent intent = new Intent(context, RegionSelectListActivity.class);
        intent.putExtra("extra_tag", tag);
        intent.putExtra("extra_selected", selectedCodes);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy_select_list);
        setTitle(R.string.strategy_select_region);
        List<String> names = new ArrayList<>();
        JsonElement list = StrategyDataUtils.readTemplate(this).get("regions");
        for (int i = 0; list != null && i < list.getAsJsonArray().size(); i++) {
            RegionCityBean region = new Gson().fromJson(list.getAsJsonArray().get(i), RegionCityBean.class);
            regions.add(region);
            names.add(region.getCity());
        }
        final ListView listView = findViewById(R.id.lv_strategy_select);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        String selected = getIntent().getStringExtra("extra_selected");
        for (int i = 0; i < regions.size(); i++) {
            listView.setItemChecked(i, selected != null && selected.contains(regions.get(i).getCode()));
        }
        findViewById(R.id.tv_strategy_select_ok).setOnClickListener(v -> {
            ArrayList<RegionCityBean> picked = new ArrayList<>();
            for (int i = 0; i < regions.size(); i++) {
                if (listView.isItemChecked(i)) {
                    picked.add(regions.get(i));
                }
            }
            setResult(RESULT_OK, new Intent().putExtra("extra_tag", getIntent().getStringExtra("extra_tag"))
                    .putExtra("extra_regions", picked));
            finish();
        });
    }
}

package com.sollenex.android.stock.stockselector;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sollenex.android.R;
import com.sollenex.android.stock.stockselector.bean.Contact;
import com.sollenex.android.stock.stockselector.util.StrategyDataUtils;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the industries of a screening condition (extra_tag names it) from the template's list,
 * those already picked checked; "OK" answers the picked ones.
 */
public class IndustrySelectListActivity extends AppBaseActivity {

    private final List<Contact> industries = new ArrayList<>();

    public static Intent newIntent(Context context, String tag, String category, String selectedCodes) {
        Intent intent = new Intent(context, IndustrySelectListActivity.class);
        intent.putExtra("extra_tag", tag);
        intent.putExtra("extra_category", category);
        intent.putExtra("extra_selected", selectedCodes);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_strategy_select_list);
        setTitle(R.string.strategy_select_industry);
        List<String> names = new ArrayList<>();
        JsonElement list = StrategyDataUtils.readTemplate(this).get("industries");
        for (int i = 0; list != null && i < list.getAsJsonArray().size(); i++) {
            Contact industry = new Gson().fromJson(list.getAsJsonArray().get(i), Contact.class);
            industries.add(industry);
            names.add(industry.getName());
        }
        final ListView listView = findViewById(R.id.lv_strategy_select);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        String selected = getIntent().getStringExtra("extra_selected");
        for (int i = 0; i < industries.size(); i++) {
            listView.setItemChecked(i, selected != null && selected.contains(industries.get(i).getEncode()));
        }
        findViewById(R.id.tv_strategy_select_ok).setOnClickListener(v -> {
            ArrayList<Contact> picked = new ArrayList<>();
            for (int i = 0; i < industries.size(); i++) {
                if (listView.isItemChecked(i)) {
                    picked.add(industries.get(i));
                }
            }
            setResult(RESULT_OK, new Intent().putExtra("extra_tag", getIntent().getStringExtra("extra_tag"))
                    .putExtra("extra_industries", picked));
            finish();
        });
    }
}

/*
 * Lists one template list of screening choices (industries here; subclasses swap the list and how
 * its items read) as a multiple-choice list, then answers the checked ones. onCreate parses each
 * JSON element of the template list into getItemType() objects and keeps them in items, in the
 * same order as the displayed names, so a list position indexes both. Items whose code appears in
 * extra_selected start checked. OK returns extra_tag unchanged, so the caller can tell which
 * condition the answer belongs to.
 */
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

    /**
     * Holds the parsed items by list position. The OK handler maps checked positions back to items
     * through this list.
     */
    private final List<Object> items = new ArrayList<>();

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
        setTitle(getTitleId());
        List<String> names = new ArrayList<>();
        // If the template has no list under getListName(), list is null and the loop never runs,
        // leaving an empty list.
        JsonElement list = StrategyDataUtils.readTemplate(this).get(getListName());
        for (int i = 0; list != null && i < list.getAsJsonArray().size(); i++) {
            // Each element is parsed into the subclass's item type, so getName and getCode can
            // cast safely.
            Object item = new Gson().fromJson(list.getAsJsonArray().get(i), getItemType());
            items.add(item);
            names.add(getName(item));
        }
        final ListView listView = findViewById(R.id.lv_strategy_select);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        String selected = getIntent().getStringExtra("extra_selected");
        for (int i = 0; i < items.size(); i++) {
            // The test is a plain substring search of extra_selected for the item's code. A null
            // extra_selected leaves every item unchecked.
            listView.setItemChecked(i, selected != null && selected.contains(getCode(items.get(i))));
        }
        findViewById(R.id.tv_strategy_select_ok).setOnClickListener(v -> {
            // Picked items are collected in list order, not in the order the user checked them.
            ArrayList<Object> picked = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (listView.isItemChecked(i)) {
                    picked.add(items.get(i));
                }
            }
            // Here the result extra is "extra_industries"; RegionSelectListActivity answers under
            // "extra_regions".
            setResult(RESULT_OK, new Intent().putExtra("extra_tag", getIntent().getStringExtra("extra_tag"))
                    .putExtra("extra_" + getListName(), picked));
            finish();
        });
    }

    /** The template's list that is picked from; the answer carries the picked ones as "extra_" and its name. */
    protected String getListName() {
        return "industries";
    }

    protected int getTitleId() {
        return R.string.strategy_select_industry;
    }

    /**
     * Each of these hooks must agree with the others: the casts in getName and getCode hold only
     * because getItemType gives the class Gson builds.
     */
    protected Class<?> getItemType() {
        return Contact.class;
    }

    protected String getName(Object item) {
        return ((Contact) item).getName();
    }

    protected String getCode(Object item) {
        return ((Contact) item).getEncode();
    }
}

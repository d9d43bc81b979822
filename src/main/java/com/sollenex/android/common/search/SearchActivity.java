package com.sollenex.android.common.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.temp.AppBaseActivity;

/**
 * One search tab on its own screen: the stock (default), user or cube results of
 * {@link SearchFragmentAdapter} under a search box. Started with {@link #EXTRA_SELECT} it is a
 * picker: a tapped stock or cube is handed back to the caller as "extra_stock" and the screen
 * closes; otherwise a tap opens the result.
 */
public class SearchActivity extends AppBaseActivity {

    public static final String EXTRA_TAB_ID = "extra_search_tab_id";
    public static final String EXTRA_SELECT = "extra_search_select";

    private SNBSearchView searchView;
    private BaseSearchFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_common_search);
        searchView = (SNBSearchView) findViewById(R.id.search_view);

        int tabId = getIntent().getIntExtra(EXTRA_TAB_ID, SearchFragmentAdapter.STOCK);
        fragment = (BaseSearchFragment) getSupportFragmentManager().findFragmentById(R.id.fl_search_container);
        if (fragment == null) {
            fragment = createFragment(tabId);
            Bundle arguments = new Bundle();
            arguments.putString("extra_keyword", getIntent().getStringExtra("extra_keyword"));
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_search_container, fragment).commitAllowingStateLoss();
        }
        // State 1 makes the stock and cube tabs hand the tapped row back instead of opening it.
        fragment.setState(getIntent().getBooleanExtra(EXTRA_SELECT, false) ? 1 : 0);
        fragment.setInputView(searchView.getInputView());

        searchView.setHintText(getString(tabId == SearchFragmentAdapter.STOCK
                ? R.string.search_stock_input_hint : R.string.search_input_hint));
        searchView.setShowClose(true);
        searchView.setWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                fragment.doSearch(s.toString().trim());
            }
        });
        searchView.requestInputFocus();
        searchView.attachActivity(this);
    }

    private static BaseSearchFragment createFragment(int tabId) {
        switch (tabId) {
            case SearchFragmentAdapter.USER:
                return new UserSearchFragment();
            case SearchFragmentAdapter.CUBE:
                return new CubeSearchFragment();
            default:
                return new StockSearchFragment();
        }
    }

    @Override
    protected void initAppRouter() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}

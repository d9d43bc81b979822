/*
 * Full-screen quick-add stock search. The activity hides the action bar and shows a layout holding
 * a search view and a StockSearchFragment. It switches the fragment into quick-follow mode and
 * attaches it to the search view's input. Every text change is trimmed and passed to the
 * fragment's doSearch, so each edit starts a new search. In night mode the night theme replaces
 * the default setup.
 */
package com.sollenex.android.common.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.temp.AppBaseActivity;

/**
 * 一键自选股搜索框
 */
public class QuickAddStockActivity extends AppBaseActivity {

    @BindView(R.id.search_view)
    SNBSearchView searchView;
    private StockSearchFragment stockSearchFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        setContentView(R.layout.activity_common_quick_add_stock);
        ButterKnife.bind(this);

        // The fragment is looked up by its layout id after setContentView and cast; the calls
        // below assume it was found.
        stockSearchFragment = (StockSearchFragment) getSupportFragmentManager().findFragmentById(R.id.stock_list_view);
        stockSearchFragment.setQuickFollow(true);
        stockSearchFragment.setInputView(searchView.getInputView());
        initCustomTitle();
    }

    private void initCustomTitle() {
        searchView.setHintText(getString(R.string.search_stock_input_hint));
        searchView.setShowClose(true);
        searchView.setWatcher(searchTextWatcher);
        searchView.requestInputFocus();
        searchView.attachActivity(this);
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Trimming means leading or trailing spaces alone give the same query, and input of
            // only spaces searches with an empty string.
            String newKeyword = editable.toString().trim();
            searchStock(newKeyword);
        }
    };

    private void searchStock(String newKeyword) {
        stockSearchFragment.doSearch(newKeyword);
    }


    @Override
    protected void initAppRouter() {
        // In night mode the night theme is set and the base implementation is skipped; otherwise
        // only the base implementation runs.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}

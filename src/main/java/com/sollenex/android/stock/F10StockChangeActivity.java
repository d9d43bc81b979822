package com.sollenex.android.stock;

import android.os.Bundle;

import com.sollenex.android.R;
import com.sollenex.android.stock.fragment.HKStockChangeMoreFragment;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

/**
 * All shareholding changes of a Hong Kong stock ("quote"), page after page, as the F10
 * preview's header opens them.
 */
public class F10StockChangeActivity extends AppBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_fragment_activity);
        StockQuote quote = getIntent().getParcelableExtra("quote");
        setTitle(R.string.stock_change_title);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.market_fragment_container, HKStockChangeMoreFragment.newInstance(quote, true))
                    .commit();
        }
    }
}

/*
 * Hosts a US stock's option chain. onCreate reads the stock from the intent and asks the server
 * for its expiration dates; the first answer fills the date tabs and calls showChain with the
 * first date. showChain adds the four page fragments once, and on each later date only has them
 * reload. select shows one page and, through refresh, keeps only that page polling. A date that
 * arrives while the fragment state is saved is parked in pendingDate and replayed from
 * onResumeFragments. Every step shares the pages array, which stays empty until the first date is
 * shown.
 */
package com.sollenex.stock.option;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sollenex.android.R;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.stock.StockApi;
import com.sollenex.stock.StockModuleBaseActivity;
import com.sollenex.stock.option.callput.CallAndPutListFragment;
import com.sollenex.stock.option.callput.OptionCallAndPutFragment;
import com.sollenex.stock.option.callput.OptionListFragment;
import com.sollenex.stock.option.callput.OptionTFragment;
import com.sollenex.stock.option.widget.TimeTabIndicator;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

/**
 * The option chain of a US stock ("extra_stock", or its code as "symbol"): its expiration dates
 * from the server as tabs, the nearest chosen, then the chosen date's chain in four pages: the
 * T-quote (calls and puts side by side by strike), the calls, the puts, and the list of both. The
 * page on screen refreshes itself every few seconds; the others wait until they are chosen.
 */
public class OptionListActivity extends StockModuleBaseActivity {

    /** The chain's kind that holds both calls and puts, each strike's call then its put. */
    static final String TYPE_ALL = "ALL";

    /**
     * Pages by tab index: 0 T-quote, 1 calls, 2 puts, 3 both as a list. Each method casts by these
     * positions, so the order must match the tab bar's children and the casts in loadChain and
     * refresh.
     */
    private final Fragment[] pages = new Fragment[4];
    private TextView headerView;
    private ViewGroup tabs;
    private TimeTabIndicator datesView;
    private TextView titleView;
    private StockQuote stock;
    /**
     * Index of the page on screen; refresh uses it to pick the one page to poll.
     */
    private int selected;
    /**
     * A date that showChain couldn't show because the state was saved or the activity was
     * finishing; it is non-null only until onResumeFragments retries it.
     */
    private String pendingDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option_list);
        getSupportActionBar().hide();
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.action_title);
        datesView = (TimeTabIndicator) findViewById(R.id.option_list_dates);
        // A full quote from the caller wins; a bare code builds a quote that holds only its
        // symbol.
        stock = getIntent().getParcelableExtra("extra_stock");
        if (stock == null && getIntent().getStringExtra("symbol") != null) {
            stock = new StockQuote();
            stock.symbol = getIntent().getStringExtra("symbol");
        }
        headerView = (TextView) findViewById(R.id.option_list_header);
        tabs = (ViewGroup) findViewById(R.id.option_list_tabs);
        // Without a symbol nothing can be asked for, so the screen stays on the empty view and no
        // pages are ever made.
        if (stock == null || stock.symbol == null) {
            titleView.setText(R.string.screens_option_title);
            showEmpty();
            return;
        }
        titleView.setText(getString(R.string.screens_option_title) + " " + stock.symbol);
        headerView.setText(stock.symbol);
        StockApi.getOptionExpirationDates(stock.symbol, new ClientCallback<JsonObject>(this) {
            @Override
            public void onResponse(JsonObject response) {
                // Anything but a JSON array under "data" counts as no dates, and so does an empty
                // array.
                JsonArray dates = response.has("data") && response.get("data").isJsonArray() ? response.getAsJsonArray("data") : null;
                if (dates == null || dates.size() == 0) {
                    showEmpty();
                    return;
                }
                ArrayList<String> titles = new ArrayList<>();
                for (int i = 0; i < dates.size(); i++) {
                    // Each element is read as an object, and its "expiration_date" string becomes
                    // a tab title in the server's order.
                    titles.add(dates.get(i).getAsJsonObject().get("expiration_date").getAsString());
                }
                datesView.setTitles(titles);
                // The listener is set only after this, so the first date is loaded by the explicit
                // call below rather than through a click.
                datesView.selectTab(0, false);
                datesView.setOnTabClickListener(new TimeTabIndicator.OnTabClickListener() {
                    @Override
                    public void onTabClick(TimeTabIndicator indicator, String tab, int index, boolean selected) {
                        showChain(tab);
                    }
                });
                showChain(titles.get(0));
            }

            @Override
            public void onError(SNBFClientException error) {
                // A failed request shows the same empty view as an empty answer.
                showEmpty();
            }
        });
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Replays a date that was parked while fragment transactions weren't allowed.
        if (pendingDate != null) {
            showChain(pendingDate);
        }
    }

    /** Adds the four pages once, the T-quote shown, and has each load the date's chain. */
    private void showChain(String date) {
        // Committing fragments after the state is saved would throw, so the date waits for
        // onResumeFragments.
        if (isFinishing() || getSupportFragmentManager().isStateSaved()) {
            pendingDate = date;
            return;
        }
        pendingDate = null;
        headerView.setText(stock.symbol + " (" + date + ")");
        // The pages exist after the first date, so later dates only reload them and keep the
        // chosen tab and its refresh.
        if (pages[0] != null) {
            loadChain(date);
            return;
        }
        OptionTFragment tPage = OptionTFragment.newInstance(stock, TYPE_ALL, false);
        OptionCallAndPutFragment calls = OptionCallAndPutFragment.newInstance(stock, "C", false);
        CallAndPutListFragment puts = CallAndPutListFragment.newInstance(stock, "P", false);
        OptionListFragment list = OptionListFragment.newInstance(stock, TYPE_ALL, false);
        pages[0] = tPage;
        pages[1] = calls;
        pages[2] = puts;
        pages[3] = list;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            // Only the T-quote starts marked visible. The other three are added hidden, so all
            // four stay alive and switching tabs is a show and hide rather than a rebuild.
            pages[i].setUserVisibleHint(i == 0);
            transaction.add(R.id.option_list_container, pages[i], "option_page_" + i);
            if (i != 0) {
                transaction.hide(pages[i]);
            }
        }
        // commitNow runs the transaction at once, so the pages are attached before loadChain calls
        // into them.
        transaction.commitNow();
        loadChain(date);
        // Tab clicks are wired only here, because this branch runs only for the first date; each
        // listener keeps its own index.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            final int index = i;
            tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
        }
        select(0);
    }

    private void loadChain(String date) {
        ((OptionTFragment) pages[0]).loadOptionData(stock.symbol, date, TYPE_ALL);
        ((OptionCallAndPutFragment) pages[1]).loadOptions(stock.symbol, date, "C", false, false, false);
        ((CallAndPutListFragment) pages[2]).loadOptions(stock.symbol, date, "P", false, false, false);
        ((OptionListFragment) pages[3]).loadOptionChain(stock.symbol, date, TYPE_ALL);
    }

    /** Shows the page, starts its refresh and stops the others'. */
    void select(int index) {
        // Expects the tab bar's first four children to be TextViews in page order, since the loop
        // colours tabs.getChildAt(i) for each page.
        selected = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < pages.length; i++) {
            pages[i].setUserVisibleHint(i == index);
            if (i == index) {
                transaction.show(pages[i]);
            } else {
                transaction.hide(pages[i]);
            }
            ((TextView) tabs.getChildAt(i)).setTextColor(ContextCompat.getColor(this,
                    i == index ? R.color.stockscreens_tab_selected : R.color.stockscreens_tab_normal));
        }
        // Allowing state loss means a tab tap just after the state was saved doesn't throw.
        transaction.commitNowAllowingStateLoss();
        refresh(true);
    }

    /** Starts (or stops) the timed refresh of the page on screen; the others' stay stopped. */
    private void refresh(boolean start) {
        ((OptionTFragment) pages[0]).stopRefresh();
        ((OptionCallAndPutFragment) pages[1]).stopAutoRefresh();
        ((CallAndPutListFragment) pages[2]).stopPolling();
        ((OptionListFragment) pages[3]).stopRefresh();
        // All four pages are stopped first, so at most one page polls at a time.
        if (!start) {
            return;
        }
        switch (selected) {
            case 0:
                ((OptionTFragment) pages[0]).startRefresh();
                break;
            case 1:
                ((OptionCallAndPutFragment) pages[1]).startAutoRefresh();
                break;
            case 2:
                ((CallAndPutListFragment) pages[2]).startPolling();
                break;
            // Covers index 3, the list page.
            default:
                ((OptionListFragment) pages[3]).startRefresh();
                break;
        }
    }

    private void showEmpty() {
        // Hides the tabs so no page can be chosen while nothing is loaded.
        findViewById(R.id.option_list_empty).setVisibility(View.VISIBLE);
        tabs.setVisibility(View.GONE);
    }
}

/*
 * Shows the dragon-tiger list detail for one stock and lets the user step through a list of stocks
 * with left and right arrows. start() puts the chosen Stock in the intent. onCreate takes any list
 * held by StockHolder, removes repeated symbols with buildStockList, turns the result into quotes
 * and finds the launching stock's position by symbol. It then hosts a DragonTigerListFragment and
 * wires up the action bar. Arrow clicks move currentIndex, and updateCurrentStock wraps it and
 * pushes the chosen stock to the title and the fragment.
 */
package com.sollenex.android.stock;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.stock.cache.StockHolder;
import com.sollenex.android.stock.fund.longhu.DragonTigerListFragment;
import com.sollenex.android.stockchart.listener.DragListener;
import com.sollenex.android.stockchart.listener.ChartPressListener;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * 龙虎榜详情
 */
public class LongHuListDetailActivity extends AppBaseActivity implements DragListener, ChartPressListener {

    private View actionBar;
    private TextView stockNameView;
    private TextView subtitleView;
    /**
     * Index into stockQuotes. It stays 0 when the launching symbol is not in the list.
     */
    private int currentIndex;
    /**
     * symbols and names are filled by buildStockList and kept aligned index by index.
     */
    private ArrayList<String> symbols = new ArrayList<>();
    private ArrayList<String> names = new ArrayList<>();
    /**
     * Holds only the launching stock when no list was handed over, which hides the arrows.
     */
    private ArrayList<StockQuote> stockQuotes;
    private StockQuote currentStock;
    private DragonTigerListFragment detailFragment;

    public static void start(Context context, Stock stock) {
        Intent intent = new Intent(context, LongHuListDetailActivity.class);
        intent.putExtra("extra_stock", stock);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set; Android throws if it is
        // requested after setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_hu_list_detail);
        final Stock stock = getIntent().getParcelableExtra("extra_stock");
        // Until an arrow is clicked, currentStock is this wrapper around the intent's stock, not
        // an element of stockQuotes.
        currentStock = new StockQuote(stock);

        boolean isOtherSource = false;

        List<Stock> stocks = StockHolder.Companion.getInstance().takeStocks();
        // A null list and an empty list both count as another source, and both lead to a one-stock
        // list.
        isOtherSource |= stocks == null;
        isOtherSource |= stocks != null && stocks.size() == 0;

        if (isOtherSource) {
            stockQuotes = new ArrayList<>();
            stockQuotes.add(currentStock);
        } else {
            stockQuotes = StockUtils.toStockQuotes(buildStockList(stocks));

            // After deduplication each symbol occurs once, so at most one index matches. Example:
            // handed A,B,A,C and launched on C gives symbols A,B,C and currentIndex 2.
            for (int i = 0; i < stockQuotes.size(); i++) {
                if (TextUtils.equals(stockQuotes.get(i).getSymbol(), currentStock.symbol)) {
                    currentIndex = i;
                }
            }
        }

        try {
            // If the activity is already being destroyed, the fragment, action bar and arrows are
            // all left unset.
            if (isDestroyed()) {
                return;
            }
            detailFragment = DragonTigerListFragment.newInstance(currentStock);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Replacing with the class-name tag keeps a single detail fragment in the container.
            transaction.replace(R.id.long_hu_list_detail_fragment, detailFragment, detailFragment.getClass().getName());
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            Logger.INSTANCE.logException(e);
        }

        actionBar = findViewById(R.id.long_hu_list_detail_action_bar);
        actionBar.findViewById(R.id.long_hu_list_detail_action_back).setOnClickListener(v -> onBackClicked(v));
        actionBar.findViewById(R.id.long_hu_list_detail_jump_to_detail).setOnClickListener(v -> onJumpToDetailClicked(v));
        View leftArrow = actionBar.findViewById(R.id.long_hu_list_detail_arrow_left);
        View rightArrow = actionBar.findViewById(R.id.long_hu_list_detail_arrow_right);

        // The arrows are shown and made clickable only when there is more than one stock to cycle
        // through.
        if (stockQuotes.size() > 1) {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            leftArrow.setOnClickListener(arrowClickListener);
            rightArrow.setOnClickListener(arrowClickListener);
        } else {
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);
        }

        stockNameView = (TextView) actionBar.findViewById(R.id.long_hu_list_detail_action_bar_stock_name);
        stockNameView.setText(currentStock.name + "-龙虎榜");
        subtitleView = (TextView) actionBar.findViewById(R.id.long_hu_list_detail_action_bar_subtitle);
        subtitleView.setText(currentStock.symbol);
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void onJumpToDetailClicked(View v) {
        StockDetailActivity.start(this, new Stock(currentStock.getName(), currentStock.getSymbol()));

        // Records the jump to the full stock detail, with the symbol as a property.
        TrackEvent e = new TrackEvent(2805, 70);
        e.addProperty("symbol", currentStock.symbol);
        EventTracker.track(e);
    }

    /**
     * An instance field initializer, so it is already set when onCreate attaches it. Any view
     * other than the left arrow counts as a step right; only the two arrows use it.
     */
    private View.OnClickListener arrowClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.long_hu_list_detail_arrow_left) {
                currentIndex--;
            } else {
                currentIndex++;
            }
            updateCurrentStock();
        }

    };

    /**
     * Collects symbols and names into the fields and drops later duplicates, keeping first
     * occurrences. It then builds one Stock per remaining symbol and gives names out by position.
     * A name is removed together with its symbol, so the two lists stay aligned.
     */
    public ArrayList<Stock> buildStockList(List<Stock> stocks) {
        ArrayList<Stock> stockList = new ArrayList<>();

        for (int k = 0; k < stocks.size(); k++) {
            symbols.add(stocks.get(k).getStockSymbol());
            names.add(stocks.get(k).getStockName());
        }

        // After a removal at n, n-- re-checks the element that moved into that slot. Example:
        // A,A,A becomes A,A and then A.
        for (int m = 0; m < symbols.size() - 1; m++) {
            for (int n = m + 1; n < symbols.size(); n++) {
                if (symbols.get(m).equals(symbols.get(n))) {
                    symbols.remove(n);
                    names.remove(n);
                    n--;
                }
            }
        }

        for (int m = 0; m < names.size() - 1; m++) {
            for (int n = m + 1; n < names.size(); n++) {
                if (symbols.get(m).equals(symbols.get(n))) {
                    names.remove(n);
                    n--;
                }
            }
        }

        // One Stock per remaining symbol; only the symbol is set in this loop.
        for (int k = 0; k < symbols.size(); k++) {
            Stock item = new Stock();
            item.setStockSymbol(symbols.get(k));
            stockList.add(item);
        }

        // names has the same length as symbols here, so each Stock gets the name at its own index.
        for (int k = 0; k < names.size(); k++) {
            stockList.get(k).setStockName(names.get(k));
        }

        return stockList;
    }

    /**
     * Wraps at both ends. With 3 stocks, stepping right from 2 gives 3, which becomes 0; stepping
     * left from 0 gives -1, which becomes 2.
     */
    private void updateCurrentStock() {
        if (currentIndex >= stockQuotes.size()) {
            currentIndex = 0;
        }
        if (currentIndex < 0) {
            currentIndex = stockQuotes.size() - 1;
        }
        currentStock = stockQuotes.get(currentIndex);
        stockNameView.setText(currentStock.name + "-龙虎榜");
        subtitleView.setText(currentStock.symbol);
        // The existing fragment is told to show the new stock instead of being replaced.
        detailFragment.switchStock(currentStock);
    }

    @Override
    protected void initAppRouter() {
        // In night mode only the night theme is set, and the superclass routing is skipped.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }

    /**
     * The drag and press callbacks of both listener interfaces are no-ops on this screen.
     */
    @Override
    public void onDragStart(float x, float y) {

    }

    @Override
    public void onDragMove(float x, float y) {

    }

    @Override
    public void onPress(float x, float y) {

    }

    @Override
    public void onLongPress(float x, float y) {

    }

    @Override
    public void onPressMove(float x, float y) {

    }

    @Override
    public void onPressRelease(float x, float y) {

    }

    @Override
    public void onDragEnd() {

    }

}

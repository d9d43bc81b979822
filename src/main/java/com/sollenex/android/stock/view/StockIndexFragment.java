/*
 * Hosts a StockIndexView inside one tab page and fills it with the quote list, tab name and
 * selected page that newInstance stores in the arguments. The owner supplies the chart listener,
 * message service, detail click listener and page state through setters; only setMessageService
 * and setPageState also push their value to a view that already exists. The other listeners are
 * read only in onViewCreated or refreshIndex. refreshIndex re-applies all state and shows the
 * quotes, either when the tab becomes visible or on resume when selectPage equals tabName. onPause
 * resets the page state to 1 and pauses the view.
 */
package com.sollenex.android.stock.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.temp.BaseFragment;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stockchart.listener.ChartPressListener;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

public class StockIndexFragment extends BaseFragment  {
    private View rootView;

    private StockIndexView indexView;
    /**
     * Pushed to the view on each refresh; onPause sets it back to 1.
     */
    private int pageState = 1;
    private ChartPressListener chartListener;
    private MessageService messageService;
    private String tabName;
    private ArrayList<StockQuote> quoteList;
    private String selectPage;
    private StockIndexView.OnIndexDetailClickListener detailClickListener;
    /**
     * selectTab is the tab to show first and title is this page's own tab name; onResume refreshes
     * only when the two are equal.
     */
    public static StockIndexFragment newInstance(String selectTab, String title, ArrayList<String> tabList,  ArrayList<StockQuote> stocks) {
        StockIndexFragment fragment = new StockIndexFragment();
        Bundle args = new Bundle();
        args.putString("tabName", title);
        args.putString("selectPage", selectTab);
        args.putParcelableArrayList("quoteList", stocks);
        args.putStringArrayList("tabList", tabList);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_stock_index_quote, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            tabName = getArguments().getString("tabName");
            quoteList = getArguments().getParcelableArrayList(
                "quoteList"
            );
            selectPage = getArguments().getString("selectPage");

            // If the lookup gives null, every null-checked method below does nothing.
            indexView = (StockIndexView) findViewByIdSafe(R.id.stock_index_quote_view);
            if (indexView != null) {
                // Reads chartListener only here, so setChartListener must be called before the
                // view is created to take effect.
                indexView.setOnChartPressListener(chartListener);
                indexView.setContainerFragment(this);
                indexView.setService(messageService);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility hints that arrive while the fragment is not added to an activity cause no
        // refresh.
        if (!isAdded()) return;
        if (isVisibleToUser) {
           refreshIndex();
        }
    }

    /**
     * Assumes indexView was found in onViewCreated; it rebinds service, page state, quotes and the
     * detail listener, then asks the view to show the quotes.
     */
    private void refreshIndex() {
        indexView.setContainerFragment(this);
        indexView.setService(messageService);
        indexView.setPageState(pageState);
        indexView.setStockQuoteList(quoteList);
        indexView.setOnIndexDetailClickListener(detailClickListener);
        indexView.showQuotes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: selectPage "A" and tabName "A" refresh here; a null or empty selectPage never
        // refreshes on resume.
        if (!TextUtils.isEmpty(selectPage) && selectPage.equals(tabName)) {
            refreshIndex();
        }
    }

    /**
     * Only changes which tab onResume treats as selected; it does not refresh.
     */
    public void setSelectPage(String selectPage) {
        this.selectPage = selectPage;
    }

    public void startRefresh() {
        if (indexView != null) {
            indexView.startRefresh();
        }
    }

    public void stopRefresh() {
        if (indexView != null) {
            indexView.stopRefresh();
        }
    }

    public void attachContainer() {
        if (indexView != null) {
            indexView.setContainerFragment(this);
        }
    }

    public void setMessageService(MessageService messageService) {
        this.messageService = messageService;
        if (indexView != null) {
            indexView.setService(messageService);
        }
    }

    /**
     * True when the view reports state 1; indexView must already exist.
     */
    public boolean isIdleState() {
        return indexView.getState() == 1;
    }

    public void setChartListener(ChartPressListener chartListener) {
        this.chartListener = chartListener;
    }

    public void setDetailClickListener(StockIndexView.OnIndexDetailClickListener detailClickListener) {
        this.detailClickListener = detailClickListener;
    }

    public void setPageState(int pageState) {
        this.pageState = pageState;
        if (indexView != null) {
           indexView.setPageState(pageState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (indexView != null) {
            // Goes through setPageState so both the field and the view get 1 before the view is
            // paused.
            setPageState(1);
            indexView.pause();
        }
    }
}

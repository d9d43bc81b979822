/*
 * Hosts a StockIndexQuoteView in one tab page, reading the tab name, selected page, tab list and
 * quotes that newInstance stores in the arguments. The chart press listener, single-line click
 * listener and message service are kept in fields and forwarded right away when the view exists.
 * Otherwise they are applied in onViewCreated. refreshQuoteView rebinds the service, page state
 * and quotes, then shows them. It runs when the tab becomes visible or on resume when selectPage
 * matches tabName. onPause sends page state 1 and pauses the view, so a later refresh starts from
 * that state.
 */
package com.sollenex.android.stock.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollenex.android.R;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.stockchart.listener.ChartPressListener;
import com.sollenex.temp.BaseFragment;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class StockIndexQuoteFragment extends BaseFragment {

    private View rootView;

    private StockIndexQuoteView quoteView;
    /**
     * Kept here so refreshQuoteView can push it again; onPause resets it to 1.
     */
    private int pageState = 1;
    private String tabName;
    private ArrayList<StockQuote> quoteList;
    private ArrayList<String> tabList;
    private String selectPage;
    private Fragment containerFragment;
    private com.sollenex.android.message.client.MessageService messageService;
    private ChartPressListener chartPressListener;
    private View.OnClickListener singleLineClickListener;

    /**
     * title becomes this page's tabName and selectTab the initially selected tab; onResume
     * compares the two.
     */
    public static StockIndexQuoteFragment newInstance(String selectTab, String title, ArrayList<String> tabList,  ArrayList<StockQuote> stocks) {
        StockIndexQuoteFragment fragment = new StockIndexQuoteFragment();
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
        rootView = inflater.inflate(R.layout.fragment_stock_index_quote_container, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NotNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            tabName = getArguments().getString("tabName");
            quoteList = getArguments().getParcelableArrayList(
                "quoteList"
            );
            tabList = getArguments().getStringArrayList("tabList");
            selectPage = getArguments().getString("selectPage");

            // A null result leaves every null-checked method below as a no-op.
            quoteView = (StockIndexQuoteView) findViewByIdSafe(R.id.stock_index_quote_view);
            if (quoteView != null) {
                quoteView.setOnChartPressListener(chartPressListener);
                // Listeners set before the view existed are applied here from the fields.
                quoteView.setOnSingleLineViewClickListener(singleLineClickListener);
                quoteView.setContainerFragment(this);
                quoteView.setService(messageService);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // No refresh happens while the fragment is not added to an activity.
        if (!isAdded()) return;
        if (isVisibleToUser) {
           refreshQuoteView();
        }
    }

    /**
     * Assumes quoteView is non-null. Unlike the setters, it also re-sends the page state and quote
     * list before showing them.
     */
    private void refreshQuoteView() {
        quoteView.setContainerFragment(this);
        quoteView.setService(messageService);
        quoteView.setPageState(pageState);
        quoteView.setStockQuoteList(quoteList);
        quoteView.showQuotes();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: selectPage "B" and tabName "B" refresh; selectPage "A" or an empty value skips
        // the refresh.
        if (!TextUtils.isEmpty(selectPage) && selectPage.equals(tabName)) {
            refreshQuoteView();
        }
    }

    /**
     * Only affects the check in a later onResume.
     */
    public void setSelectPage(String selectPage) {
        this.selectPage = selectPage;
    }

    public void startRefresh() {
        if (quoteView != null) {
            quoteView.startRefresh();
        }
    }

    public void stopRefresh() {
        if (quoteView != null) {
            quoteView.stopRefresh();
        }
    }

    /**
     * Stores the given fragment but rebinds the view's container to this fragment, the same as
     * onViewCreated does.
     */
    public void setContainerFragment(Fragment containerFragment) {
        this.containerFragment = containerFragment;
        if (quoteView != null) {
            quoteView.setContainerFragment(this);
        }
    }

    public void setMessageService(com.sollenex.android.message.client.MessageService messageService) {
        this.messageService = messageService;
        if (quoteView != null) {
            quoteView.setService(messageService);
        }
    }

    /**
     * True when the view reports state 1; quoteView must already exist.
     */
    public  boolean isIdleState() {
        return quoteView.getState() == 1;
    }

    public void setChartPressListener(ChartPressListener chartPressListener) {
        this.chartPressListener = chartPressListener;
        if (quoteView != null) {
            quoteView.setOnChartPressListener(chartPressListener);
        }
    }

    public void setSingleLineClickListener(View.OnClickListener singleLineClickListener) {
        this.singleLineClickListener = singleLineClickListener;
        if (quoteView != null) {
            quoteView.setOnSingleLineViewClickListener(singleLineClickListener);
        }
    }

    /**
     * Stores the state for later refreshes and forwards it at once if the view exists.
     */
    public void sendPageEvent(int pageState) {
        this.pageState = pageState;
        if (quoteView != null) {
           quoteView.setPageState(pageState);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (quoteView != null) {
            // Resets the stored and view page state to 1 before pausing the view.
            sendPageEvent(1);
            quoteView.pause();
        }
    }
}

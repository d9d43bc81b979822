package com.sollenex.android.stock.stockdetail;

import com.sollenex.android.stock.fragment.LazyLoadFragment;
import com.sollenex.temp.stock.StockQuote;

public abstract class BaseStockDetailFragment extends LazyLoadFragment {
    protected StockQuote stockQuote;
    private String title = "";

    /**
     * Without arguments, title stays "" and stockQuote stays null.
     */
    @Override
    public void beforeInflate() {
        if (getArguments() != null) {
            title = getArguments().getString("title");
            stockQuote = getArguments().getParcelable("quote");
        }
    }

    /**
     * Retries every 100 ms with no limit until created is true, then calls loadContent.
     */
    public void runWhenViewReady() {
        if(created) {
            loadContent();
        }else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runWhenViewReady();
                }
            }, 100); // 视图未就绪时稍后重试
        }
    }

    public abstract void loadContent();

    public String getTitle() {
        return title;
    }

    public void refresh() {
        prepareData();
    }

    /**
     * The detail screen selected this page's tab: the page loads on its first show, then shows its
     * content.
     */
    @Override
    public void onTabSelected() {
        super.onTabSelected();
        dispatchShow();
        runWhenViewReady();
        onPageSelected();
    }

    /**
     * The detail screen moved from this page's tab to another.
     */
    public void onTabUnselected() {
        dispatchHide();
        onPageUnselected();
    }

    /**
     * The stock page was pulled to refresh while this page's tab was selected: the page loads
     * again.
     */
    public void onPullRefresh() {
        refresh();
    }

    /**
     * Hook for pages: their tab was selected while the quote header was still expanded.
     */
    public void onSelectedWhileExpanded() {
    }

    /**
     * Hook for pages: their tab was selected.
     */
    public void onPageSelected() {
    }

    /**
     * Hook for pages: their tab was left.
     */
    public void onPageUnselected() {
    }
}

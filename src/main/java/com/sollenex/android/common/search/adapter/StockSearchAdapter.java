package com.sollenex.android.common.search.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.common.search.view.StockSearchView;
import com.sollenex.temp.stock.Stock;

/**
 * Stocks found by a search, one StockSearchView a row, with the keyword highlighted and, where
 * the list allows it, the follow button.
 */
public class StockSearchAdapter extends BaseQuickAdapter<Stock, BaseViewHolder> {

    private final Context context;
    private boolean highlight;
    private String keyword;
    private boolean showFollow = true;
    private boolean navigateToDetail = true;

    public StockSearchAdapter(Context context) {
        super(0);
        this.context = context;
    }

    public void setKeywordHighlight(boolean highlight, String keyword) {
        this.highlight = highlight;
        this.keyword = keyword;
    }

    public void setShowFollow(boolean showFollow) {
        this.showFollow = showFollow;
    }

    /**
     * Rows that lead to the stock's page show its quote; rows offered as a choice show the name and
     * code only.
     */
    public void setNavigateToDetail(boolean navigateToDetail) {
        this.navigateToDetail = navigateToDetail;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        StockSearchView view = new StockSearchView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new BaseViewHolder(view);
    }

    @Override
    protected void convert(BaseViewHolder holder, Stock stock) {
        StockSearchView view = (StockSearchView) holder.itemView;
        view.setHighlight(highlight, keyword);
        view.setDisplayFollow(showFollow);
        view.setShowPrice(navigateToDetail);
        view.setStock(stock);
    }
}

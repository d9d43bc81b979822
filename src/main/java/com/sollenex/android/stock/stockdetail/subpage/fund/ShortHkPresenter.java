package com.sollenex.android.stock.stockdetail.subpage.fund;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.ShortSellingBean;
import com.sollenex.android.stock.stockdetail.CapitalFlowData;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a Hong Kong stock's short selling into the one entry of its list, page by page: the
 * server answers the latest N days up to a fixed moment, so each load asks for one page more
 * than it holds and keeps the days it lacks as a new page. A refresh starts again from now and
 * raises the entry's needReset.
 */
public class ShortHkPresenter {

    static final int PAGE_SIZE = 20;
    static final String DATA_MODE = "deal";

    private final ArrayList<CapitalFlowData> items;
    private final StockQuote quote;
    private final BaseQuickAdapter adapter;
    private long queryTime;
    private boolean hasMore = true;
    private boolean loading;

    public ShortHkPresenter(ArrayList<CapitalFlowData> items, StockQuote quote, BaseQuickAdapter adapter) {
        this.items = items;
        this.quote = quote;
        this.adapter = adapter;
    }

    public void refresh() {
        queryTime = System.currentTimeMillis();
        hasMore = true;
        load(true);
    }

    /**
     * Asks for older days, unless the last answer was short or a load is under way.
     */
    public void loadMore() {
        if (hasMore && !loading) {
            load(false);
        }
    }

    private int loadedDays() {
        int count = 0;
        for (ArrayList<ShortSellingBean.ShortSelling> page : entry().shortSellingHistory) {
            count += page.size();
        }
        return count;
    }

    private CapitalFlowData entry() {
        if (items.isEmpty()) {
            items.add(new CapitalFlowData());
        }
        return items.get(0);
    }

    private void load(final boolean fresh) {
        if (quote == null) {
            return;
        }
        final int wanted = (fresh ? 0 : loadedDays()) + PAGE_SIZE;
        loading = true;
        ApiManager.getHttpClient().getShortSellingProportion(quote.symbol, DATA_MODE, queryTime, -wanted,
                new HttpCallback<ShortSellingBean>() {
                    @Override
                    public void onResponse(ShortSellingBean result) {
                        loading = false;
                        List<ShortSellingBean.ShortSelling> days = result == null || result.getItems() == null
                                ? new ArrayList<ShortSellingBean.ShortSelling>() : result.getItems();
                        CapitalFlowData data = entry();
                        if (fresh) {
                            data.shortSellingHistory.clear();
                            data.needReset = true;
                        }
                        int held = loadedDays();
                        if (days.size() > held) {
                            data.shortSellingHistory.add(new ArrayList<>(days.subList(held, days.size())));
                        }
                        hasMore = days.size() >= wanted;
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onErrorResponse(SNBFClientException error) {
                        loading = false;
                    }
                });
    }
}

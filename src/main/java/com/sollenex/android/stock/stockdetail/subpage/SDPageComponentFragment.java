/*
 * Shows a list of quotes for the symbols that the F10 industry endpoint returns for the page's
 * stockQuote, sortable by percent change or by current price. loadData wires up the RecyclerView,
 * the two header sort buttons and row clicks. loadStocks fetches the symbols, clears the list,
 * then requests quotes in batches, appending and re-sorting after each batch arrives. stockQuotes
 * is the single list shared by the fragment and ComponentAdapter, so rows are reordered by sorting
 * it in place and calling notifyDataSetChanged. sortKey and sortDirection persist between taps,
 * and the comparators read them when they run.
 */
package com.sollenex.android.stock.stockdetail.subpage;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.widget.CommonLinearLayoutManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.F10IndBean;
import com.sollenex.android.stock.stockdetail.StockDetailSubPage;
import com.sollenex.android.stock.stockdetail.TabPageController;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.ListPartitioner;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SDPageComponentFragment extends StockDetailSubPage {
    RecyclerView list;
    private ComponentAdapter adapter;
    /**
     * Backing list handed to ComponentAdapter in loadData. The adapter keeps this same list, so
     * every change made here must be followed by a notify call before it shows on screen.
     */
    ArrayList<StockQuote> stockQuotes = new ArrayList<>();
    private TextView percentSortView;
    private TextView currentSortView;
    /**
     * Either "percent" or "current"; createComparator returns null for any other value. The page
     * starts sorted by percent, descending.
     */
    private String sortKey = "percent";
    /**
     * 1表示顺序排序
     * -1表示反序排序
     */
    private int sortDirection = -1;


    /**
     * Packs the quote as a Parcelable and the tab title's value into the arguments Bundle, which
     * Android keeps across fragment re-creation.
     */
    public static SDPageComponentFragment newInstance(StockQuote quote, TabPageController.TabTitle title) {
        SDPageComponentFragment s = new SDPageComponentFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("quote", quote);
        bundle.putString("title", title.value);
        s.setArguments(bundle);
        return s;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.stock_detail_page_component_fragment;
    }

    @Override
    public void prepareData() {
        loadStocks();
    }

    @Override
    public void onFirstShown() {
        loadStocks();
    }

    @Override
    public void loadData() {
        list = (RecyclerView) findView(R.id.nested_list_view);

        list.setLayoutManager(new CommonLinearLayoutManager(getContext()));

        adapter = new ComponentAdapter(stockQuotes);
        list.setAdapter(adapter);

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The click can arrive after the fragment has been detached, when getContext() is
                // null.
                if (getContext() == null) {
                    return;
                }
                // Converts every row, in its current sort order, to a Stock. The opened screen
                // receives the full ordered list plus the tapped index.
                ArrayList<Stock> stocks = new ArrayList<>();
                for (int i = 0; i < adapter.getData().size(); i++) {
                    stocks.add(new Stock((StockQuote) adapter.getData().get(i)));
                }
                getContext().startActivity(IntentHelper.buildStockListIntent(getContext(), stocks, position));
            }
        });

        percentSortView = (TextView) findView(R.id.title_colum_two);
        currentSortView = (TextView) findView(R.id.title_colum_three);

        percentSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the active column flips its direction; tapping the other column switches
                // to it, descending. The list is then re-sorted, redrawn and scrolled back to the
                // top through loadContent.
                updateSortUi("percent");
                sortQuotes();
                adapter.notifyDataSetChanged();
                loadContent();
            }
        });

        currentSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateSortUi("current");
                sortQuotes();
                adapter.notifyDataSetChanged();
                loadContent();
            }
        });
    }

    /**
     * Updates sortKey, sortDirection and the arrows. Example: key "percent", direction -1; tapping
     * percent gives +1 and an up arrow. Tapping current next gives key "current", -1 and a down
     * arrow on the price column, while percent shows the neutral arrow.
     */
    private void updateSortUi(String sortKey) {
        if (sortKey.equals(this.sortKey)) {
            sortDirection = sortDirection > 0 ? -1 : 1;
        } else {
            this.sortKey = sortKey;
            sortDirection = -1;
        }

        int iconId;
        if (sortDirection == -1) {
            iconId = R.drawable.arrow_down_sort_new;
        } else {
            iconId = R.drawable.arrow_up_sort_new;
        }

        // Only the active column shows a direction arrow; the other column is reset to the neutral
        // one.
        if (this.sortKey.equals("current")) {
            currentSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
            percentSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_no_sort_new, 0);
        } else {
            percentSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconId, 0);
            currentSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_no_sort_new, 0);
        }
    }

    /**
     * Sorts the shared list in place with the comparator for the current key, and does nothing if
     * no comparator matches. Any exception from the sort is logged rather than thrown. Callers
     * must notify the adapter afterwards.
     */
    private void sortQuotes() {
        Comparator<StockQuote> comparator = createComparator();
        if (comparator != null) {
            try {
                Collections.sort(stockQuotes, comparator);
            } catch (Exception e) {
                Logger.INSTANCE.error(e);
            }
        }
    }

    /**
     * Both comparators reduce the scaled double difference to -1, 0 or 1 instead of casting it, so
     * a small difference such as 0.3 is not truncated to 0.
     */
    private Comparator<StockQuote> createComparator() {
        Comparator<StockQuote> comparator = null;
        switch (sortKey) {
            case "percent":
                comparator = new Comparator<StockQuote>() {
                    @Override
                    public int compare(StockQuote o1, StockQuote o2) {
                        // Multiplying by sortDirection reverses the order. With -1, percents 2.0
                        // and 5.0 give (2.0 - 5.0) * -1 = 3.0 > 0, so 2.0 sorts after 5.0 and the
                        // list is descending.
                        double diff = (o1.getPercent() - o2.getPercent()) * sortDirection;
                        if (diff > 0) {
                            return 1;
                        } else if (diff < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                };
                break;
            case "current":
                comparator = new Comparator<StockQuote>() {
                    @Override
                    public int compare(StockQuote o1, StockQuote o2) {
                        double diff = (o1.getCurrent() - o2.getCurrent()) * sortDirection;
                        if (diff > 0) {
                            return 1;
                        } else if (diff < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }
                };
                break;
        }
        return comparator;
    }

    /**
     * Two-stage load: the industry call supplies the symbols, then quotes are fetched for them.
     * The list is emptied only once the symbol response arrives, so the old rows stay visible
     * until then. A null response or an error leaves the list untouched.
     */
    private void loadStocks() {
        ApiManager.getHttpClient().getF10Industry(stockQuote.symbol, "", new ClientCallback<ArrayList<F10IndBean>>(SDPageComponentFragment.this) {
            @Override
            public void onResponse(ArrayList<F10IndBean> f10IndBeans) {
                if (f10IndBeans == null) {
                    return;
                }
                List<String> symbols = new ArrayList<>();
                for (F10IndBean bean : f10IndBeans) {
                    symbols.add(bean.symbol);
                }
                stockQuotes.clear();
                adapter.notifyDataSetChanged();
                // Symbols are requested in partitions (50 is passed to ListPartitioner.partition),
                // with one getQuotes call per partition; the responses may arrive in any order.
                List<List<String>> partialSymbols = ListPartitioner.partition(symbols, 50);
                for (List<String> ss : partialSymbols) {
                    ApiManager.getHttpClient().getQuotes(NumberFormatUtil.join(ss, ""), false, new HttpCallback<List<StockQuote>>() {
                        @Override
                        public void onResponse(List<StockQuote> stockQuotes) {
                            if (stockQuotes == null) {
                                return;
                            }
                            SDPageComponentFragment.this.stockQuotes.addAll(stockQuotes);
                            sortQuotes();
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(SNBFClientException exception) {
                        }
                    });
                }
            }

            @Override
            public void onError(SNBFClientException exception) {
            }
        });
    }

    @Override
    public void loadContent() {
        // There is nothing to scroll until loadData has found the list.
        if (list == null) {
            return;
        }
        list.scrollToPosition(0);
    }


    /**
     * Row adapter over the shared quote list. Each row shows name, symbol, percent change and
     * price, and both numbers are coloured from item.percent through StockColorHelper.
     */
    public class ComponentAdapter extends BaseQuickAdapter<StockQuote, BaseViewHolder> {
        private StockColorHelper colorHelper = StockColorHelper.getInstance();

        public ComponentAdapter(ArrayList<StockQuote> stockQuotes) {
            super(R.layout.stock_detail_page_component_item, stockQuotes);
        }

        @Override
        protected void convert(BaseViewHolder helper, StockQuote item) {
            bindItem(helper, item);
        }

        protected void bindItem(BaseViewHolder helper, StockQuote item) {

            helper.setText(R.id.stock_name, item.name);
            helper.setText(R.id.stock_code, item.symbol);
            helper.setText(R.id.column_change, NumberFormatUtil.formatPercent(item.percent, 2));
            helper.setTextColor(R.id.column_change, colorHelper.getColor(item.percent));
            // Price formatting depends on the quote's tickSize.
            helper.setText(R.id.column_price, StockTypeUtils.formatPrice(item.tickSize, item.current));
            helper.setTextColor(R.id.column_price, colorHelper.getColor(item.percent));

            // Rows are recycled, so the last branch must clear the left drawable; otherwise a US
            // or HK tag from an earlier row would remain.
            int type = item.type;
            if (StockTypeUtils.isUsStock(type)) {
                ((TextView) helper.getView(R.id.stock_code)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_us, 0, 0, 0);
            } else if (StockTypeUtils.isHkStock(type)) {
                ((TextView) helper.getView(R.id.stock_code)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.tag_hk, 0, 0, 0);
            } else {
                ((TextView) helper.getView(R.id.stock_code)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

    }

}

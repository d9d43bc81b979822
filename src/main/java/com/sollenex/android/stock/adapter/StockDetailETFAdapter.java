/*
 * Shows quotes under a single header row in a RecyclerView and keeps them in descending order of
 * percent change. setQuotes takes the list and sorts it. updateQuotes copies new prices and
 * percents into quotes with a matching symbol, then sorts again. Binding maps each adapter
 * position past the header to a quote. Each quote row shows name, symbol, price and percent
 * colored by direction, plus a market tag for US and Hong Kong stocks, and opens the stock's
 * detail page when tapped.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.QuoteUpdate;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StockDetailETFAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private LayoutInflater inflater;
    private StockColorHelper colorManager;
    /**
     * Text color for zero change, chosen from the night-mode setting once, in the constructor.
     */
    private int defaultTextColor;

    /**
     * Number of rows before the first quote. Position 0 is the header, so the quote index is the
     * position minus headerCount.
     */
    private int headerCount = 1;
    private List<StockQuote> quotes;
    private StockQuote headerQuote;
    private Context context;

    public StockDetailETFAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        colorManager = StockColorHelper.getInstance();

        if (AppEngine.getInstance().isNightMode()) {
            defaultTextColor = this.context.getResources().getColor(R.color.blk_level1_night);
        } else {
            defaultTextColor = this.context.getResources().getColor(R.color.blk_level1);
        }
    }

    /**
     * A null list counts as zero quotes, so getItemCount then reports the header row alone.
     */
    public int getQuoteCount() {
        return quotes == null ? 0 : quotes.size();
    }

    public class QuoteViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private ImageView tagView;
        private TextView codeView;
        private TextView priceView;
        private TextView percentView;

        public QuoteViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.stockName);
            tagView = (ImageView) itemView.findViewById(R.id.stockTag);
            codeView = (TextView) itemView.findViewById(R.id.stockCode);
            priceView = (TextView) itemView.findViewById(R.id.currentPrice);
            percentView = (TextView) itemView.findViewById(R.id.percent);
        }

        /**
         * A null quote leaves the recycled row unchanged. Price and percent share one color rule:
         * a positive percent uses the rise color, a negative one the fall color, and zero the
         * default color.
         */
        public void bind(final StockQuote quote) {
            if (quote == null) {
                return;
            }
            nameView.setText(quote.name);
            codeView.setText(quote.symbol);

            double current = quote.current;
            float percent = quote.percent;

            priceView.setText(StockTypeUtils.formatPrice(quote.tickSize, current));

            if (percent > 0) {
                priceView.setTextColor(colorManager.getRiseColor());
            } else if (percent < 0) {
                priceView.setTextColor(colorManager.getFallColor());
            } else {
                priceView.setTextColor(defaultTextColor);
            }

            percentView.setText(NumberFormatUtil.formatPercent(percent, 2));

            if (percent > 0) {
                percentView.setTextColor(colorManager.getRiseColor());
            } else if (percent < 0) {
                percentView.setTextColor(colorManager.getFallColor());
            } else {
                percentView.setTextColor(defaultTextColor);
            }

            // Only US and Hong Kong types show a tag. Every other type uses GONE, so the tag takes
            // no space.
            if (StockTypeUtils.isUsStock(quote.type)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.tag_us);
            } else if (StockTypeUtils.isHkStock(quote.type)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setImageResource(R.drawable.tag_hk);
            } else {
                tagView.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    // The detail page gets a Stock built from the quote captured when this row was
                    // bound.
                    StockDetailActivity.start(StockDetailETFAdapter.this.context, new Stock(quote));
                }
            });
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Merges only current and percent into the existing StockQuote objects whose symbol matches;
     * other fields and unmatched updates are ignored. Null or empty updates, or no loaded quotes,
     * return without sorting. When several updates share a symbol, the last one in the list wins.
     */
    public void updateQuotes(ArrayList<QuoteUpdate> quotes) {
        if (quotes == null || quotes.size() <= 0) {
            return;
        }
        if (this.quotes != null && this.quotes.size() > 0) {
            for (int i=0;i<this.quotes.size();i++) {
                for (QuoteUpdate quotec : quotes) {
                    StockQuote targetQuote = this.quotes.get(i);
                    if (TextUtils.equals(targetQuote.symbol, quotec.symbol)) {
                        targetQuote.current = quotec.current;
                        targetQuote.percent = quotec.percent;
                        Log.i("StockDetailETFAdapter", "updateQuotec current:" + targetQuote.current + " quotec:" + quotec.current);
                        Log.i("StockDetailETFAdapter", "updateQuotec percent:" + targetQuote.percent + " quotec:" + quotec.percent);
                    }
                }
            }
            // Re-sorting after the merge keeps the descending order under the new percents.
            sortByPercent();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the header and type 1 is a quote row, matching getItemViewType, which
        // returns only these two values.
        if (viewType == 0) {
            return new HeaderViewHolder(inflater.inflate(R.layout.stock_detail_etf_header, parent, false));
        } else if (viewType == 1) {
            return new QuoteViewHolder(inflater.inflate(R.layout.stock_detail_etf_content_item, parent, false));
        } else {
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuoteViewHolder) {
            if (quotes != null) {
                QuoteViewHolder quoteViewHolder = (QuoteViewHolder) holder;
                // Position 1 maps to quotes.get(0), because the header occupies position 0.
                quoteViewHolder.bind(quotes.get(position - headerCount));
            }
        }
    }

    @Override
    public int getItemCount() {
        return headerCount + getQuoteCount();
    }

    /**
     * The given list itself is kept and sorted in place, so the caller's list is reordered too.
     * headerQuote is only stored.
     */
    public void setQuotes(List<StockQuote> quotes, StockQuote headerQuote) {
        this.quotes = quotes;
        this.headerQuote = headerQuote;
        sortByPercent();

    }

    /**
     * 根据percent降序排列
     */
    private void sortByPercent() {
        if (quotes != null && quotes.size() > 0) {
            // Returns -1 when the first percent is larger, so larger percents come first; for
            // example 2.0, -0.3, 1.5 sorts to 2.0, 1.5, -0.3. Equal percents compare as 0, and
            // Collections.sort is stable, so ties keep their previous order.
            Collections.sort(quotes, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByPercent((StockQuote) o1, (StockQuote) o2);
                }

                public int compareByPercent(StockQuote stock, StockQuote stock1) {
                    if (stock.percent > stock1.percent) {
                        return -1;
                    } else if (stock.percent < stock1.percent) {
                        return 1;
                    }
                    return 0;
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a quote row.
        if (position == 0) {
            return 0;
        }
        return 1;
    }
}

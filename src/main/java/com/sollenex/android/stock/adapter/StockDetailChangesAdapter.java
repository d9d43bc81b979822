/*
 * Binds a timeline of change entries for a BaseQuickAdapter list, each row showing a time, a state
 * icon, a title and up to four stock slots. convert hands each item to its ContentViewHolder. The
 * holder fills the four fixed slots and records every shown stock entry in a map keyed by symbol,
 * which updatePercent later writes new percents into. Each slot opens the stock's detail page when
 * tapped. Row height is read after layout by rows bound while the shared itemHeight field is still
 * zero, and is then used to size each row's divider line by its position in the list.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.utils.TimeFormatUtil;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.stock.StockDetailActivity;
import com.sollenex.android.stockchart.model.DyNamicData;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.stock.Stock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Items are DyNamicData entries. Rows are ContentViewHolder instances, an inner class, so binding
 * can use the adapter's context, colors, symbol map and itemHeight.
 */
public class StockDetailChangesAdapter extends BaseQuickAdapter<DyNamicData, StockDetailChangesAdapter.ContentViewHolder> {

    private List<DyNamicData> changesList = new ArrayList<>();
    /**
     * Shared StockColorHelper singleton that supplies the state icons and the colors chosen by
     * percent.
     */
    private StockColorHelper colorManager;
    private Context context;

    // Stock entries shown in the list, grouped by symbol, so quote updates can reach every entry
    private Map<String, List<DyNamicData.StocksBean>> stocksBySymbol = new HashMap<>();


    /**
     * Every row inflates stock_changes_item_content. The context is kept for dp-to-pixel
     * conversion and for starting the detail activity.
     */
    public StockDetailChangesAdapter(Context context) {
        super(R.layout.stock_changes_item_content);

        this.context = context;

        // mLayoutInflater is the inflater inherited from BaseQuickAdapter, set here from the given
        // context.
        mLayoutInflater = LayoutInflater.from(context);
        colorManager = StockColorHelper.getInstance();
    }

    @Override
    protected void convert(ContentViewHolder baseViewHolder, DyNamicData item) {
        bindContent(baseViewHolder, item);
    }

    /**
     * Writes the new percent into every stored entry for the symbol; unknown symbols are ignored.
     * Only the beans change here, so the shown text follows on the next bind of those rows, which
     * reads getPercent.
     */
    public void updatePercent(String symbol, double percent) {
        if (stocksBySymbol != null && stocksBySymbol.containsKey(symbol)) {
            for (DyNamicData.StocksBean stocksBean : stocksBySymbol.get(symbol)) {
                stocksBean.setPercent(percent);
            }
        }
    }

    /**
     * Full row height in pixels, shared by all rows. It stays zero until bind first measures a
     * row. Because it is public, it can also be set from outside.
     */
    public int itemHeight;

    /**
     * Sizes the divider for the row's place in the list. With a 200px row and 7.5dp converting to
     * 15px, the first row gets top 15 and height 185. The last row gets bottom 185 and height 15.
     * Middle rows get the full 200. A single-item list takes only the first-row branch.
     */
    private void adjustItemLayout(View view, int itemHeight, int position) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (position == 0) {
            lp.topMargin = DensityUtil.dip2px(context, 7.5f);
            lp.bottomMargin = 0;
        } else if (position == getData().size() - 1) {
            lp.bottomMargin = itemHeight - DensityUtil.dip2px(context, 7.5f);
            lp.topMargin = 0;
        } else {
            lp.topMargin = 0;
            lp.bottomMargin = 0;
        }

        // The parameter shadows the field, so this subtraction changes only the local value. The
        // field keeps the full row height.
        itemHeight = itemHeight - lp.topMargin - lp.bottomMargin;
        // Layout params are reassigned only when the height differs, so an unchanged row does not
        // request a new layout on every bind.
        if (lp.height != itemHeight) {
            lp.height = itemHeight;
            view.setLayoutParams(lp);
        }
    }

    protected void bindContent(ContentViewHolder viewHolder, DyNamicData data) {
        // Layout position counts header views, so subtracting getHeaderLayoutCount gives the data
        // index. For example, with one header the row at layout position 1 is data item 0.
        viewHolder.bind(data, viewHolder.getLayoutPosition() - getHeaderLayoutCount());
    }

    public class ContentViewHolder extends BaseViewHolder {
        public TextView timeView, titleView;
        public ImageView statusIcon;
        public View dividerLine;
        /**
         * The three lists are parallel: index i in each one is the i-th of the four stock slots in
         * the layout.
         */
        public List<LinearLayout> lineLayouts = new ArrayList<>();
        public List<TextView> nameViews = new ArrayList<>();
        public List<TextView> percentViews = new ArrayList<>();


        public ContentViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.tv_changes_time);
            titleView = itemView.findViewById(R.id.tv_changes_title);
            statusIcon = itemView.findViewById(R.id.iv_changes_states);
            dividerLine = itemView.findViewById(R.id.v_line);
            lineLayouts.clear();
            lineLayouts.add(itemView.findViewById(R.id.ll_changes_one));
            lineLayouts.add(itemView.findViewById(R.id.ll_changes_two));
            lineLayouts.add(itemView.findViewById(R.id.ll_changes_third));
            lineLayouts.add(itemView.findViewById(R.id.ll_changes_four));
            nameViews.clear();
            nameViews.add(itemView.findViewById(R.id.tv_name_one));
            nameViews.add(itemView.findViewById(R.id.tv_name_two));
            nameViews.add(itemView.findViewById(R.id.tv_name_third));
            nameViews.add(itemView.findViewById(R.id.tv_name_four));
            percentViews.clear();
            percentViews.add(itemView.findViewById(R.id.tv_percent_one));
            percentViews.add(itemView.findViewById(R.id.tv_percent_two));
            percentViews.add(itemView.findViewById(R.id.tv_percent_third));
            percentViews.add(itemView.findViewById(R.id.tv_percent_four));
        }

        public void bind(final DyNamicData data, final int position) {
            // With null data, the recycled row keeps whatever it last showed. A null stock list is
            // shown as an empty one.
            if (data == null) {
                return;
            }
            List<DyNamicData.StocksBean> stocks = data.getStocks();
            if (stocks == null) {
                stocks = new ArrayList<>();
            }
            timeView.setText(TimeFormatUtil.formatTime(data.getTimestamp()));
            statusIcon.setImageResource(colorManager.getChangeStateIcon(data.getColor()));
            titleView.setText(data.getTitle());

            // Slots past the number of stocks are made INVISIBLE rather than GONE, so they still
            // take their space, and disabled so they ignore taps. Stocks beyond the fourth are not
            // shown.
            for (int i = 0; i < lineLayouts.size(); i++) {
                // Copied to a final local so the click listener can read the slot index.
                final int itemIndex = i;
                if (i >= stocks.size()) {
                    lineLayouts.get(i).setVisibility(View.INVISIBLE);
                    lineLayouts.get(i).setEnabled(false);
                } else {
                    lineLayouts.get(i).setVisibility(View.VISIBLE);
                    lineLayouts.get(i).setEnabled(true);

                    final DyNamicData.StocksBean bean = stocks.get(i);
                    // Registers the bean under its symbol once. contains uses equals, so a bean
                    // equal to one already listed is not added again.
                    if (stocksBySymbol.containsKey(bean.getSymbol())) {
                        List<DyNamicData.StocksBean> symbols = stocksBySymbol.get(bean.getSymbol());
                        if (!symbols.contains(bean)) {
                            symbols.add(bean);
                        }
                        stocksBySymbol.put(bean.getSymbol(), symbols);
                    } else {
                        List<DyNamicData.StocksBean> symbols = new ArrayList<>();
                        symbols.add(bean);
                        stocksBySymbol.put(bean.getSymbol(), symbols);
                    }

                    nameViews.get(i).setText(bean.getName());
                    percentViews.get(i).setText(NumberFormatUtil.formatPercent(bean.getPercent(), 2));
                    percentViews.get(i).setTextColor(colorManager.getColorByPercent(bean.getPercent()));
                    percentViews.get(i).setTag(bean.getSymbol());
                    lineLayouts.get(i).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tracked event carries tag "1" for the first slot and "2" for any
                            // other slot, plus the symbol.
                            TrackEvent event = new TrackEvent(1600, 141);
                            if (itemIndex == 0) {
                                event.addProperty("tag","1");
                            }else{
                                event.addProperty("tag","2");
                            }
                            event.addProperty("symbol",bean.getSymbol());
                            EventTracker.track(event);

                            // The detail page gets a Stock that carries only the symbol.
                            Stock stock = new Stock();
                            stock.setSymbol(bean.getSymbol());
                            StockDetailActivity.start(StockDetailChangesAdapter.this.context, stock);
                        }
                    });
                }
            }

            // Until a height is known, the row's height is read in a runnable posted to the row,
            // so the read happens after this bind rather than during it. Later binds reuse the
            // stored value directly.
            if (itemHeight == 0) {
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        itemHeight = itemView.getHeight();
                        adjustItemLayout(dividerLine, itemHeight, position);
                    }
                });
            } else {
                adjustItemLayout(dividerLine, itemHeight, position);
            }


        }
    }
}

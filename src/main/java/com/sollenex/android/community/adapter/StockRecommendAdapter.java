/*
 * Shows a paged row of stock quote cards for a status, each with a price, a change, a history
 * percentage and a buy or order button. The constructor reads the page count from the quote list
 * and reads the user's red/green color preference once. ensureItemView uses that preference on
 * every bind to choose the rise and fall backgrounds. instantiateItem inflates pages and adds them
 * to the pager, and destroyItem is empty, so pages are never removed. Taps open the stock screen,
 * start an order or route to a fund page. Stock taps and order taps send tracking events that
 * carry the status when one was given.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.RouteCodeUtil;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.DrawableUtils;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuoteV4;

import java.util.List;
import java.util.Locale;

public class StockRecommendAdapter extends PagerAdapter {

    private List<StockQuoteV4> mQuotes;
    private Context mContext;

    private Status mStatus;

    private int pageCount;

    private final String mStockShowColor;

    private LayoutInflater mInflater;

    private Drawable raiseBgRes;
    private Drawable fallBgRes;

    public StockRecommendAdapter(List<StockQuoteV4> quotes, Status status, Context context) {
        mQuotes = quotes;
        mStatus = status;
        mContext = context;

        pageCount = mQuotes.size();
        mInflater = LayoutInflater.from(mContext);

        String key = mContext.getString(R.string.key_stock_color);
        // Keeps the stored color setting, which is compared later against the red-down-green-up
        // value. When the key is unset, that value is the default.
        mStockShowColor = SnowballPreferences.getInstance().getString(key, mContext.getString(R.string.value_red_down_green_up));
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public Object instantiateItem(ViewGroup parent, final int position) {
        // If a child already sits at the same index, it is returned without being bound again.
        // Only when there is none is a page inflated, bound and added.
        View itemView = parent.getChildAt(position);
        if (itemView == null) {
            itemView = mInflater.inflate(R.layout.cmy_status_reference_stock_item, parent, false);
            // Uses the same edge padding rule as the related-article pager. With 2 pages, page 0
            // drops its left padding and page 1 drops its right.
            if (position == 0) {
                if (pageCount == 1) {
                    itemView.setPadding(0, itemView.getPaddingTop(), 0, itemView.getPaddingBottom());
                } else {
                    itemView.setPadding(0, itemView.getPaddingTop(), itemView.getPaddingRight(), itemView.getPaddingBottom());
                }
            } else if (position == pageCount - 1) {
                itemView.setPadding(itemView.getPaddingLeft(), itemView.getPaddingTop(), 0, itemView.getPaddingBottom());
            }

            final StockQuoteV4 quote = mQuotes.get(position);
            ensureItemView(itemView, quote);

            parent.addView(itemView);
        }

        return itemView;
    }


    private void ensureItemView(View itemView, final StockQuoteV4 quote) {

        // Opens the stock screen for this quote with the fallback route code, and only then tracks
        // the tap. The event carries the symbol and, if a status was given, the status id and its
        // source.
        itemView.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                Intent i = IntentHelper.buildStockIntent(v.getContext(), new Stock(quote));
                i.putExtra("extra_come_from_type", RouteCodeUtil.getFallbackTypeCode());
                v.getContext().startActivity(i);

                TrackEvent event = new TrackEvent(1700, 6);
                event.addProperty("symbol", quote.getSymbol());
                if (mStatus != null) {
                    event.addProperty("status_id", String.valueOf(mStatus.getStatusId()));
                    event.addProperty("source", mStatus.getFrom());
                }
                EventTracker.track(event);
            }
        });

        View bg = itemView.findViewById(R.id.stock_bg);
        TextView stockPrice = (TextView) itemView.findViewById(R.id.stock_price);
        TextView stockChange = (TextView) itemView.findViewById(R.id.stock_change);
        TextView stockName = (TextView) itemView.findViewById(R.id.stock_name);
        TextView stockSymbol = (TextView) itemView.findViewById(R.id.stock_symbol);
        TextView buyBTN = (TextView) itemView.findViewById(R.id.buy);
        TextView historyPercentText = (TextView) itemView.findViewById(R.id.history_percent);


        // pick rise/fall backgrounds according to the user's color setting
        if (mStockShowColor.equals(mContext.getString(R.string.value_red_down_green_up))) {
            // Under red-down-green-up, a rise gets the green background and a fall gets the red
            // one. Any other setting value swaps them.
            raiseBgRes = ResourceUtils
                    .getDrawable(R.drawable.round_corner_bg_stock_green);
            fallBgRes = ResourceUtils
                    .getDrawable(R.drawable.round_corner_bg_stock_red);
        } else {
            raiseBgRes = ResourceUtils
                    .getDrawable(R.drawable.round_corner_bg_stock_red);
            fallBgRes = ResourceUtils
                    .getDrawable(R.drawable.round_corner_bg_stock_green);
        }

        stockPrice.setText(String.valueOf(quote.getCurrentPrice()));
        stockName.setText(quote.getName());
        stockSymbol.setText(quote.getSymbol());

        // setup history percent text
        String percent = String.valueOf(quote.getHistoryPercent());
        // Example: 12.5 shows "+12.5", and -3.0 shows "-3.0" from its own sign. Exactly 0.0 hides
        // the line.
        if (quote.getHistoryPercent() > 0.0) {
            percent = "+" + percent;
        }
        historyPercentText.setText(
                mContext.getString(R.string.status_stock_price_history_percent, percent));
        if (quote.getHistoryPercent() == 0.0) {
            historyPercentText.setVisibility(View.GONE);
        } else {
            historyPercentText.setVisibility(View.VISIBLE);
        }

        // setup change value
        if (quote.getChange() > 0.0) {
            stockChange.setText(String
                    .format(Locale.CHINA, "+%.2f(+%.2f%%)", quote.getChange(), quote.getPercent()));
            DrawableUtils.setBackground(bg, raiseBgRes);
        } else if (quote.getChange() == 0.0) {
            stockChange.setText(String.format(Locale.CHINA, "%.2f(%.2f%%)", quote.getChange(), quote.getPercent()));
            DrawableUtils.setBackground(bg, ResourceUtils.getDrawable(R.drawable.round_corner_bg_stock_default));
        } else {
            stockChange.setText(String.format(Locale.CHINA, "%.2f(%.2f%%)", quote.getChange(), quote.getPercent()));
            DrawableUtils.setBackground(bg, fallBgRes);
        }

        // setup buy button
        boolean isFund = StockTypeUtils.canBuyViaFund(quote.getExchange(), quote.getType(),
                quote.getSymbol());
        // Order support is checked first. A type that supports orders never reaches the fund
        // branch, even when isFund is true.
        if (StockTypeUtils.isOrderSupported(quote.getType())) {
            buyBTN.setVisibility(View.VISIBLE);
            buyBTN.setText(ResourceUtils.getString(R.string.take_order));
            buyBTN.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A placeholder symbol "--" makes the order button do nothing and send no
                    // event.
                    if ("--".equalsIgnoreCase(quote.getSymbol())) return;

                    TradeHelper2.openOrder(v.getContext(), quote.getSymbol(), false, quote.getType());

                    TrackEvent event = new TrackEvent(1700, 7);
                    event.addProperty("symbol", quote.getSymbol());
                    if (mStatus != null) {
                        event.addProperty("status_id", String.valueOf(mStatus.getStatusId()));
                        event.addProperty("source", mStatus.getFrom());
                    }
                    EventTracker.track(event);
                }
            });
        } else if (isFund) {
            buyBTN.setVisibility(View.VISIBLE);
            // Index types get the index-buy label, and all other fund-eligible quotes get the
            // plain buy label.
            buyBTN.setText(ResourceUtils.getString(StockTypeUtils.isIndex(quote.getType()) ? R.string.dj_buy_index : R.string.dj_buy_in));

            buyBTN.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Routes to a fund redirect address built from the exchange and the symbol.
                    // This branch sends no tracking event.
                    UrlRouter.route(
                            String.format(
                                    "https://fund.example/ads/redirect?exchange=%s&symbol=%s&source=app&refer=stock",
                                    quote.getExchange(),quote.getSymbol()),mContext);
                }
            });
            
        } else {
            // The button is hidden when the quote supports neither orders nor fund buying.
            buyBTN.setVisibility(View.GONE);
        }
    }
}

/*
 * Holds the two view holders of the margin-trading section; the outer class only groups them. Item
 * fills one row from a single CapitalFlowData. Header gathers the margin items of a whole list
 * into a FundMarginTradingView. While the chart is pressed, Header also keeps the parent and the
 * pull-to-refresh layout from taking touches.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.FundMarginTradingBean;
import com.sollenex.android.stock.stockdetail.CapitalFlowData;
import com.sollenex.android.stock.view.FundMarginTradingView;
import com.sollenex.android.stockchart.listener.ChartPressListener;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Date;

public class MarginTradingHolder {

    public static class Item extends BaseViewHolder {
        TextView dateText;
        TextView marginBalanceAmtText;
        TextView marginBalanceText;
        TextView shortSellingAmtText;

        public Item(Context context, View itemView, StockQuote quote) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.td_date);
            marginBalanceAmtText = (TextView) itemView.findViewById(R.id.margin_trading_amt_balance);
            marginBalanceText = (TextView) itemView.findViewById(R.id.margin_trading_balance);
            shortSellingAmtText = (TextView) itemView.findViewById(R.id.short_selling_amt_balance);
        }

        /**
         * Does nothing when the data or its margin item is null. Each value is checked on its own
         * and shown as "--" when null, so a row can mix real and missing values. The date is read
         * as epoch milliseconds.
         */
        public void bind(CapitalFlowData data) {
            if (data == null || data.marginTradingItem == null) {
                return;
            }

            dateText.setText(data.marginTradingItem.td_date == null ? "--" : DateUtils.formatDate(new Date(data.marginTradingItem.td_date), "yyyy-MM-dd"));
            marginBalanceAmtText.setText(data.marginTradingItem.margin_trading_amt_balance == null ? "--" : NumberFormatUtil.formatMoney(data.marginTradingItem.margin_trading_amt_balance));
            marginBalanceText.setText(data.marginTradingItem.margin_trading_buy_amt == null ? "--" : NumberFormatUtil.formatMoney(data.marginTradingItem.margin_trading_buy_amt));
            // The last text shows margin_trading_net_buy_amt, formatted with formatMoney like the
            // two values above.
            String net_amt = "--";
            if (data.marginTradingItem.margin_trading_net_buy_amt != null) {
                net_amt = NumberFormatUtil.formatMoney(data.marginTradingItem.margin_trading_net_buy_amt);
            }
            shortSellingAmtText.setText(net_amt);
        }
    }

    public static class Header extends BaseViewHolder {
        Context context;
        StockQuote quote;
        private FundMarginTradingView marginView;


        public Header(Context context, View itemView, StockQuote source) {
            super(itemView);
            this.context = context;
            this.quote = source;
            marginView = (FundMarginTradingView) itemView.findViewById(R.id.margin_trading_view);

        }

        /**
         * Runs on each bind. The quote and line chart type 1 are set before bindData, and the
         * press listener is replaced, so it always uses the refreshLayout from the latest call.
         * refreshLayout may be null, in which case only the parent's intercept flag is toggled.
         */
        public void bind(ArrayList<CapitalFlowData> data, final SmartRefreshLayout refreshLayout, boolean isLoading) {
            marginView.setStockQuote(quote);
            marginView.setLineChartType(1);
            marginView.bindData(buildBean(data), isLoading);
            marginView.setOnPressListener(new ChartPressListener() {
                @Override
                public void onPressStart(float x, float y) {
                    // keep the parent and the refresh layout from taking the gesture while the chart is pressed
                    marginView.getParent().requestDisallowInterceptTouchEvent(true);
                    if (refreshLayout != null) {
                        refreshLayout.setEnableLoadMore(false);
                        refreshLayout.setEnableRefresh(false);
                    }
                }

                @Override
                public void onPressMove(float x, float y) {

                }

                @Override
                public void onPressRelease(float x, float y) {

                }

                @Override
                public void onPressEnd() {
                    marginView.getParent().requestDisallowInterceptTouchEvent(false);
                    if (refreshLayout != null) {
                        refreshLayout.setEnableLoadMore(true);
                        refreshLayout.setEnableRefresh(true);
                    }
                }
            });

        }

        /**
         * data must not be null. Entries without margin data are skipped and the rest keep their
         * order. inclusion_date ends up as the tradeDate of the last entry that had margin data,
         * and stays unset when none had any. Example: three entries where only the first two carry
         * margin items give a list of two and the second entry's tradeDate.
         */
        private FundMarginTradingBean buildBean(ArrayList<CapitalFlowData> data) {
            FundMarginTradingBean marginTradingBean = new FundMarginTradingBean();
            marginTradingBean.marginTradingItemList = new ArrayList<>();
            for (CapitalFlowData item : data) {
                if (item.marginTradingItem != null) {
                    marginTradingBean.marginTradingItemList.add(item.marginTradingItem);
                    marginTradingBean.inclusion_date = item.tradeDate;
                }
            }
            return marginTradingBean;
        }
    }

}

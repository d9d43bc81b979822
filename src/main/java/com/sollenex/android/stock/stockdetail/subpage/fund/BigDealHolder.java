/*
 * Renders one block-trade row. The constructor looks up the row's views once and colours the buyer
 * and seller areas according to the app's buy-is-up colour setting. bind or bindWithoutSeparator
 * then fill the texts from a FundBigDealBean. The quote handed to the constructor is kept for the
 * life of the holder and supplies the tick size used to format every bound price.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.stock.model.FundBigDealBean;
import com.sollenex.android.stockchart.util.ChartFormatUtil;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import java.util.Date;

public class BigDealHolder extends BaseViewHolder {
    Context context;
    /**
     * Source of tickSize for price formatting in both bind methods; it must not be null when a
     * non-null bean is bound.
     */
    StockQuote quote;
    View separateLine;
    TextView dateText;
    TextView jiaText;
    TextView liangText;
    TextView amountText;
    TextView premiumText;
    TextView upContent;
    TextView downContent;
    public BigDealHolder(Context context, View itemView, StockQuote source) {
        super(itemView);
        quote = source;
        this.context = context;
        separateLine = itemView.findViewById(R.id.big_deal_separate_line);
        dateText = (TextView) itemView.findViewById(R.id.tv_date);
        jiaText = (TextView) itemView.findViewById(R.id.tv_jia);
        liangText = (TextView) itemView.findViewById(R.id.tv_liang);
        amountText = (TextView) itemView.findViewById(R.id.tv_e);
        premiumText = (TextView) itemView.findViewById(R.id.tv_lv);

        upContent = (TextView) itemView.findViewById(R.id.tv_up_content);
        downContent = (TextView) itemView.findViewById(R.id.tv_down_content);

        // When isBuyUpColor is true, the buyer side gets the up background and the seller side the
        // down one; otherwise the two are swapped. The two hint texts below follow the same rule,
        // so all four calls must stay in step.
        View buyBG = itemView.findViewById(R.id.v_buy);
        //买入方
        buyBG.setBackgroundColor(context.getResources().getColor(StockColorHelper.getInstance().isBuyUpColor() ? R.color.fund_up_bg : R.color.fund_down_bg));
        //卖出方
        View sellBg = itemView.findViewById(R.id.v_sell);
        sellBg.setBackgroundColor(context.getResources().getColor(StockColorHelper.getInstance().isBuyUpColor() ? R.color.fund_down_bg : R.color.fund_up_bg));
        //买入方
        TextView hintBuy = (TextView) itemView.findViewById(R.id.tv_hint_buy);
        hintBuy.setTextColor(context.getResources().getColor(StockColorHelper.getInstance().isBuyUpColor() ? R.color.fund_up : R.color.fund_down));
        //卖出方
        TextView hintSell = (TextView) itemView.findViewById(R.id.tv_hint_sell);
        hintSell.setTextColor(context.getResources().getColor(StockColorHelper.getInstance().isBuyUpColor() ? R.color.fund_down : R.color.fund_up));
    }

    /**
     * Returns without touching any view for a null bean, so a recycled row keeps its previous
     * texts. td_date is read as epoch milliseconds.
     */
    public void bind(FundBigDealBean bean, int position) {
        if (bean == null) {
            return;
        }

        dateText.setText(DateUtils.formatDate(new Date(bean.td_date), "yyyy-MM-dd"));
        jiaText.setText(StockTypeUtils.formatPrice(quote.tickSize, bean.trans_price));
        liangText.setText(ChartFormatUtil.formatVolume(bean.vol) + "股");
        amountText.setText(NumberFormatUtil.formatAmount(bean.trans_amt));
        premiumText.setText(NumberFormatUtil.formatRate(bean.premium_rat,2));
        // StockColorHelper picks the colour from premium_rat itself, the same way
        // FundDirectionHolder colours its history sums by value.
        premiumText.setTextColor(StockColorHelper.getInstance().getColor(bean.premium_rat));

        upContent.setText(bean.buy_branch_org_name);
        downContent.setText(bean.sell_branch_org_name);

        // Only the first row shows the separator. Every other position hides it, which also resets
        // a recycled view that showed it before.
        if(position == 0){
            separateLine.setVisibility(View.VISIBLE);
        }else{
            separateLine.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same formatting as bind, but the separator is always hidden. Any change to the row
     * formatting has to be made in both methods.
     */
    public void bindWithoutSeparator(FundBigDealBean bean) {
        if (bean == null) {
            return;
        }
        separateLine.setVisibility(View.GONE);
        dateText.setText(DateUtils.formatDate(new Date(bean.td_date), "yyyy-MM-dd"));
        jiaText.setText(StockTypeUtils.formatPrice(quote.tickSize, bean.trans_price));
        liangText.setText(ChartFormatUtil.formatVolume(bean.vol) + "股");
        amountText.setText(NumberFormatUtil.formatAmount(bean.trans_amt));
        premiumText.setText(NumberFormatUtil.formatRate(bean.premium_rat,2));
        premiumText.setTextColor(StockColorHelper.getInstance().getColor(bean.premium_rat));

        upContent.setText(bean.buy_branch_org_name);
        downContent.setText(bean.sell_branch_org_name);
    }
}

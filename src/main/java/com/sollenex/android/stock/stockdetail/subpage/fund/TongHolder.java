/*
 * Provides the row and header holders of the share-holding section. Holder fills one row from a
 * ShareHolding and shows "--" for each null field. HeaderHolder collects the holdings from a list
 * of CapitalFlowData into a FundShareHoldBusView. It picks title and tip texts according to
 * whether quote.isHgt, isSgt or isGgt is true. It asks the supplied ShareHoldRefresher to refresh
 * whenever a drag on the chart ends.
 */
package com.sollenex.android.stock.stockdetail.subpage.fund;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.stock.fragment.fundsharehold.DragEndListener;
import com.sollenex.android.stock.fragment.fundsharehold.FundShareHoldBusView;
import com.sollenex.android.stock.model.ShareHoldingBean;
import com.sollenex.android.stock.stockdetail.CapitalFlowData;
import com.sollenex.android.stock.view.TabTitleViewWithTips;
import com.sollenex.android.trade.view.StockDetailShortSellingDialog;
import com.sollenex.color.StockColorHelper;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Date;

public class TongHolder {
    public static class Holder extends BaseViewHolder {
        TextView dateText;
        TextView ratioText;
        TextView amountText;
        TextView netDealText;

        public Holder(Context context, View itemView, StockQuote quote) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.share_holding_date);
            ratioText = (TextView) itemView.findViewById(R.id.share_holding_ratio);
            amountText = (TextView) itemView.findViewById(R.id.share_holding_amount);
            netDealText = (TextView) itemView.findViewById(R.id.share_holding_net_buy_amount);
        }

        /**
         * Null input leaves the row untouched. The timestamp is read as epoch milliseconds. Both
         * share counts go through longValue before formatting, which drops any fraction. The
         * holding is formatted with false and the net change with true as formatShareCount's
         * second argument.
         */
        public void bind(ShareHoldingBean.ShareHolding shareHolding) {
            if (shareHolding == null) {
                return;
            }

            dateText.setText(shareHolding.getTimestamp() == null ? "--" : DateUtils.formatDate(new Date(shareHolding.getTimestamp()), "yyyy-MM-dd"));
            ratioText.setText(shareHolding.getFloatSharesRatio() == null ? "--" : NumberFormatUtil.formatRatio(shareHolding.getFloatSharesRatio(), 2));
            amountText.setText(shareHolding.getShareHolding() == null ? "--" : NumberFormatUtil.formatShareCount((double) shareHolding.getShareHolding().longValue(), false));
            netDealText.setText(shareHolding.getNetDealShares() == null ? "--" : NumberFormatUtil.formatShareCount((double) shareHolding.getNetDealShares().longValue(), true));
            // A null net change gets the default colour, so no colour from a previous bind
            // remains.
            netDealText.setTextColor(shareHolding.getNetDealShares() == null ? StockColorHelper.getInstance().getDefaultColor() : StockColorHelper.getInstance().getColor(shareHolding.getNetDealShares().longValue()));
        }
    }


    public static class HeaderHolder extends BaseViewHolder {

        Context context;
        StockQuote quote;
        ShareHoldRefresher refresher;
        private FundShareHoldBusView busView;
        TabTitleViewWithTips titleView;

        public HeaderHolder(Context context, View itemView, StockQuote source, ShareHoldRefresher r) {
            super(itemView);
            refresher = r;
            this.context = context;
            this.quote = source;

            busView = (FundShareHoldBusView) itemView.findViewById(R.id.bus_view);
            titleView = (TabTitleViewWithTips) itemView.findViewById(R.id.hsgt_title);
            // The listener calls the constructor argument r, which is the same object stored in
            // refresher.
            busView.setOnDragEndListener(new DragEndListener() {
                @Override
                public void onDragEnd() {
                    r.refresh();
                }
            });
        }

        /**
         * data must not be null. Holdings keep the list order, and entries without one are
         * skipped. The first kept item supplies the subtitle date.
         */
        public void bind(ArrayList<CapitalFlowData> data) {
            //构造数据
            ArrayList<ShareHoldingBean.ShareHolding> items = new ArrayList<ShareHoldingBean.ShareHolding>();
            for (CapitalFlowData item : data) {
                if (item.shareHolding != null) {
                    items.add(item.shareHolding);
                }
            }

            busView.setData(items, quote);

            String title = "";
            String stringOne = "";
            String stringTwo = "";

            // The checks run in this order and the first true one wins. If none is true, the title
            // and both tip texts stay empty.
            if (quote.isHgt()) {
                title = ResourceUtils.getResources2().getString(R.string.share_hold_info_title_hgt);
                stringOne = ResourceUtils.getResources2().getString(R.string.share_hold_info_one_hgt);
                stringTwo = ResourceUtils.getResources2().getString(R.string.share_hold_info_two_hgt);
            } else if (quote.isSgt()) {
                title = ResourceUtils.getResources2().getString(R.string.share_hold_info_title_sgt);
                stringOne = ResourceUtils.getResources2().getString(R.string.share_hold_info_one_sgt);
                stringTwo = ResourceUtils.getResources2().getString(R.string.share_hold_info_two_sgt);
            } else if (quote.isGgt()) {
                title = ResourceUtils.getResources2().getString(R.string.share_hold_info_title_ggt);
                stringOne = ResourceUtils.getResources2().getString(R.string.share_hold_info_one_ggt);
                stringTwo = ResourceUtils.getResources2().getString(R.string.share_hold_info_two_ggt);
            }
            
            // Final copies are needed because the anonymous listener can only capture effectively
            // final locals, and title and the two texts are reassigned above.
            final String heading = title;
            final String content1 = stringOne;
            final String content2 = stringTwo;

            // The listener is replaced on every bind, so the dialog always shows the texts picked
            // by the latest call.
            titleView.setOnTipsClickListener(new TabTitleViewWithTips.TipsClickListener() {
                @Override
                public void onTipsClick() {

                    StockDetailShortSellingDialog dialog = new StockDetailShortSellingDialog(context);
                    dialog.setContent(heading, content1, content2);
                    dialog.show();
                }
            });

            String subTitle = "";
            // The subtitle stays empty when there are no holdings or the first one has no
            // timestamp.
            if (items.size() > 0 && items.get(0).getTimestamp() != null) {
                subTitle = String.format(ResourceUtils.getFormattedString(R.string.short_selling_subtitle, DateUtils.formatTimestamp(items.get(0).getTimestamp())));
            }

            titleView.showTitle(title, subTitle, true, false, null);

        }
    }
}

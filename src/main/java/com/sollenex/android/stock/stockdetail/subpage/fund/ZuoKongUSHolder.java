/*
 * Groups the two view holders of the US short-selling list, which is newest first and starts with
 * a header entry. HeaderHolder reads every entry that carries a day, draws one bar of short volume
 * per day with the oldest on the left, and puts the newest day's date in the subtitle. Holder
 * fills a single day's row with its date, volume, amount and ratio. Its tips icon opens a dialog
 * with the US explanations. Both holders read CapitalFlowData.shortSelling, the field that
 * ShortUsPresenter's toItem sets.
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
import com.sollenex.android.stock.model.ShortSellingBean;
import com.sollenex.android.stock.stockdetail.CapitalFlowData;
import com.sollenex.android.stock.view.CapitalHistoryBarChart;
import com.sollenex.android.stock.view.TabTitleViewWithTips;
import com.sollenex.android.trade.view.StockDetailShortSellingDialog;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * The US short-selling rows: a header with a bar a day of the short volume over the loaded days
 * (oldest on the left), and one row a day with its volume, amount and ratio.
 */
public class ZuoKongUSHolder {

    /**
     * Draws the chart header. Unlike the Hong Kong card it offers no "more" action, so older days
     * come only from the list's own paging.
     */
    public static class HeaderHolder extends BaseViewHolder {
        private final Context context;
        private final TabTitleViewWithTips titleView;
        private final CapitalHistoryBarChart chart;

        /**
         * The view lookups and the tips listener are set up once here. quote and presenter are
         * accepted but never stored.
         */
        public HeaderHolder(Context context, View itemView, StockQuote quote, ShortUsPresenter presenter) {
            super(itemView);
            this.context = context;
            titleView = (TabTitleViewWithTips) itemView.findViewById(R.id.short_selling_title);
            chart = (CapitalHistoryBarChart) itemView.findViewById(R.id.short_selling_chart);
            titleView.setOnTipsClickListener(new TabTitleViewWithTips.TipsClickListener() {
                @Override
                public void onTipsClick() {
                    StockDetailShortSellingDialog dialog = new StockDetailShortSellingDialog(HeaderHolder.this.context);
                    dialog.setContent(ResourceUtils.getString(R.string.short_selling_title),
                            ResourceUtils.getString(R.string.short_selling_info_one_us),
                            ResourceUtils.getString(R.string.short_selling_info_two_us));
                    dialog.show();
                }
            });
        }

        /**
         * Entries without a day's data (the header's own) are skipped; the list is newest first.
         */
        public void bind(ArrayList<CapitalFlowData> data) {
            List<CapitalHistoryBarChart.BarEntry> entries = new ArrayList<>();
            ShortSellingBean.ShortSelling latest = null;
            // Going from the last entry back to the first puts the oldest day first on the chart.
            // Because the list is newest first, the last day assigned to latest is the newest one:
            // [header, d3, d2, d1] gives bars d1, d2, d3 and latest = d3.
            for (int i = data.size() - 1; i >= 0; i--) {
                ShortSellingBean.ShortSelling day = data.get(i).shortSelling;
                if (day != null) {
                    // A missing volume is drawn as a zero bar rather than dropped, so the chart
                    // keeps one slot per day.
                    float volume = day.getShortVolume() == null ? 0 : day.getShortVolume().floatValue();
                    entries.add(new CapitalHistoryBarChart.BarEntry(DateUtils.formatTimestamp(day.getTimestamp(), "MM-dd"), volume));
                    latest = day;
                }
            }
            chart.setData(entries);
            // If no entry carries a day, the subtitle is empty while the chart still gets an empty
            // entry list.
            String subTitle = latest == null ? "" : ResourceUtils.getFormattedString(R.string.short_selling_subtitle,
                    DateUtils.formatTimestamp(latest.getTimestamp()));
            // This overload receives no "more" flag or click listener, so the header never
            // triggers loading.
            titleView.setTitle(ResourceUtils.getString(R.string.short_selling_title), subTitle, false, null);
            titleView.setIvTipsIsShow(true);
        }
    }

    /**
     * One row per trading day. The context and quote passed to the constructor are not kept.
     */
    public static class Holder extends BaseViewHolder {
        private final TextView dateText;
        private final TextView volumeText;
        private final TextView amountText;
        private final TextView ratioText;

        public Holder(Context context, View itemView, StockQuote quote) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.short_selling_date);
            volumeText = (TextView) itemView.findViewById(R.id.short_selling_volume);
            amountText = (TextView) itemView.findViewById(R.id.short_selling_amount);
            ratioText = (TextView) itemView.findViewById(R.id.short_selling_ratio);
        }

        /**
         * An entry without a day keeps the row as it was; each missing value shows "--".
         */
        public void bind(CapitalFlowData data) {
            if (data == null || data.shortSelling == null) {
                return;
            }
            ShortSellingBean.ShortSelling day = data.shortSelling;
            // Rows show the full year-month-day, while the header chart labels its bars with month
            // and day only.
            dateText.setText(DateUtils.formatTimestamp(day.getTimestamp(), "yyyy-MM-dd"));
            // Each value is checked on its own, so a day missing only its ratio still shows its
            // volume and amount.
            volumeText.setText(day.getShortVolume() == null ? "--" : NumberFormatUtil.formatShareCount(day.getShortVolume()));
            amountText.setText(day.getShortAmount() == null ? "--" : NumberFormatUtil.formatAmount(day.getShortAmount()));
            ratioText.setText(day.getShortRatio() == null ? "--" : NumberFormatUtil.formatRatio(day.getShortRatio(), 2));
        }
    }
}

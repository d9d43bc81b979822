/*
 * Builds and fills the single Hong Kong short-selling card from the pages the short-selling
 * presenter keeps. bind flattens those pages into one newest-first list, draws one bar per day
 * with the newest day on the right, and shows the newest day's amount, ratio and date. The title's
 * tips icon opens a dialog with the Hong Kong explanations. The title's "more" action calls the
 * presenter's loadMore, and the presenter later refreshes the adapter, which binds again with the
 * longer history. reset blanks the card.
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
import com.sollenex.android.stock.view.CapitalHistoryBarChart;
import com.sollenex.android.stock.view.TabTitleViewWithTips;
import com.sollenex.android.trade.view.StockDetailShortSellingDialog;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * The Hong Kong short-selling card: the latest day's short amount and ratio, and a bar a day of
 * the short ratio over the loaded days (oldest on the left). "More" on the title loads older
 * days through the presenter; the tips icon explains the data.
 */
public class ZuoKongHKHolder extends BaseViewHolder {

    private final Context context;
    private final ShortHkPresenter presenter;
    private final TabTitleViewWithTips titleView;
    private final TextView amountText;
    private final TextView ratioText;
    private final CapitalHistoryBarChart chart;

    /**
     * The view references are looked up once here and reused on every bind, so this holder expects
     * a layout that contains all four ids.
     */
    public ZuoKongHKHolder(Context context, View itemView, StockQuote quote, ShortHkPresenter presenter) {
        super(itemView);
        this.context = context;
        this.presenter = presenter;
        titleView = (TabTitleViewWithTips) itemView.findViewById(R.id.short_selling_title);
        amountText = (TextView) itemView.findViewById(R.id.short_selling_latest_amount);
        ratioText = (TextView) itemView.findViewById(R.id.short_selling_latest_ratio);
        chart = (CapitalHistoryBarChart) itemView.findViewById(R.id.short_selling_chart);
        titleView.setOnTipsClickListener(new TabTitleViewWithTips.TipsClickListener() {
            @Override
            public void onTipsClick() {
                // Inside the anonymous listener, the holder's own context is reached through
                // ZuoKongHKHolder.this.
                StockDetailShortSellingDialog dialog = new StockDetailShortSellingDialog(ZuoKongHKHolder.this.context);
                dialog.setContent(ResourceUtils.getString(R.string.short_selling_title),
                        ResourceUtils.getString(R.string.short_selling_info_one_hk),
                        ResourceUtils.getString(R.string.short_selling_info_two_hk));
                dialog.show();
            }
        });
    }

    /**
     * Shows the newest days again, as after the first load.
     */
    public void reset() {
        // Blanks the chart and writes "--" in both figures; the next bind fills them again.
        chart.setData(null);
        amountText.setText("--");
        ratioText.setText("--");
    }

    /**
     * history holds the loaded pages, newest page first and each page newest day first.
     */
    public void bind(ArrayList<ArrayList<ShortSellingBean.ShortSelling>> history) {
        // Concatenating the pages in order keeps newest first overall: pages [[d5,d4],[d3,d2]]
        // give [d5,d4,d3,d2].
        List<ShortSellingBean.ShortSelling> days = new ArrayList<>();
        for (ArrayList<ShortSellingBean.ShortSelling> page : history) {
            days.addAll(page);
        }
        List<CapitalHistoryBarChart.BarEntry> entries = new ArrayList<>();
        // Walking from the end turns that order around, so the bars run d2, d3, d4, d5 with the
        // oldest on the left.
        for (int i = days.size() - 1; i >= 0; i--) {
            ShortSellingBean.ShortSelling day = days.get(i);
            // A missing ratio becomes a zero-height bar, so every loaded day still has a slot on
            // the chart.
            float ratio = day.getShortRatio() == null ? 0 : day.getShortRatio().floatValue();
            entries.add(new CapitalHistoryBarChart.BarEntry(DateUtils.formatTimestamp(day.getTimestamp(), "MM-dd"), ratio));
        }
        chart.setData(entries);

        String subTitle = "";
        // With no days, the subtitle stays empty and both figures keep whatever text they already
        // had.
        if (!days.isEmpty()) {
            // Index 0 is the newest day, so the figures and the subtitle date describe the latest
            // trading day.
            ShortSellingBean.ShortSelling latest = days.get(0);
            subTitle = ResourceUtils.getFormattedString(R.string.short_selling_subtitle, DateUtils.formatTimestamp(latest.getTimestamp()));
            amountText.setText(latest.getShortAmount() == null ? "--" : NumberFormatUtil.formatAmount(latest.getShortAmount()));
            ratioText.setText(latest.getShortRatio() == null ? "--" : NumberFormatUtil.formatRatio(latest.getShortRatio(), 2));
        }
        // presenter != null is passed along with the "more" label; a tap calls loadMore, which
        // does nothing while a load is running or after an answer shorter than requested.
        titleView.setTitle(ResourceUtils.getString(R.string.short_selling_title), subTitle, "更多", presenter != null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.loadMore();
                    }
                });
        // The tips icon is switched on at every bind, since setTitle rebuilds the title.
        titleView.setIvTipsIsShow(true);
    }
}

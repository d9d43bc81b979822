/*
 * Binds StockReport items into BaseQuickAdapter rows: title, institution with date, an optional
 * rating tag and an optional target price. The rating tag's colours come from colorMap, keyed by
 * the rating text and by that text plus "b". When a key is missing, the tag falls back to its
 * view's own defaults, saved in its view tag. The target price is formatted with the stock's tick
 * size, and a tap routes to the report's url.
 */
package com.sollenex.android.stock.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sollenex.android.R;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.utils.TimeFormatUtil;
import com.sollenex.android.stock.model.StockReport;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reports under the stock page's report tab: title, rating tag, institution, date and target
 * price. The rating tag takes its text colour from colorMap[rating] and its background from
 * colorMap[rating + "b"]; a tap opens the report.
 */
public class StockReportListAdapter extends BaseQuickAdapter<StockReport, BaseViewHolder> {

    private final StockQuote stockQuote;
    private final Map<String, Integer> colorMap;

    public StockReportListAdapter(Context context, StockQuote stockQuote, Map<String, Integer> colorMap) {
        super(R.layout.stock_report_list_item);
        // Set here so that convert can read mContext for its string resource.
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.stockQuote = stockQuote;
        this.colorMap = colorMap;
    }

    public void updateReports(List<StockReport> reports) {
        // Copies the list, so later changes to the caller's list do not reach the adapter. A null
        // list throws here.
        setNewData(new ArrayList<>(reports));
    }

    @Override
    protected void convert(BaseViewHolder holder, final StockReport report) {
        holder.setText(R.id.report_title, report.getTitle());
        // A missing institution leaves just the spaces and the date.
        String org = report.getOrgName() == null ? "" : report.getOrgName();
        holder.setText(R.id.report_source, org + "  " + TimeFormatUtil.formatDate(report.getPubDate()));
        TextView rating = holder.getView(R.id.report_rating);
        String desc = report.getRatingDesc();
        if (TextUtils.isEmpty(desc)) {
            rating.setVisibility(View.GONE);
        } else {
            rating.setVisibility(View.VISIBLE);
            rating.setText(desc);
            // The layout's own text colours and background are saved once, the first time this
            // view shows a rating. A recycled tag can then return to them.
            if (rating.getTag() == null) {
                rating.setTag(new Object[]{rating.getTextColors(), rating.getBackground()});
            }
            Object[] defaults = (Object[]) rating.getTag();
            Integer color = colorMap.get(desc);
            // The background key is the rating text plus "b". Each colour falls back on its own
            // when its key is missing.
            Integer background = colorMap.get(desc + "b");
            if (color != null) {
                rating.setTextColor(color);
            } else {
                rating.setTextColor((ColorStateList) defaults[0]);
            }
            if (background != null) {
                rating.setBackgroundColor(background);
            } else {
                rating.setBackground((Drawable) defaults[1]);
            }
        }
        Double target = report.getTargetPrice();
        // Null, zero and negative targets hide the price. setGone shows the view when its flag is
        // true.
        if (target == null || target <= 0) {
            holder.setGone(R.id.report_target_price, false);
        } else {
            holder.setGone(R.id.report_target_price, true);
            // Without a quote, the price is formatted with a 0.01 tick.
            double tickSize = stockQuote != null ? stockQuote.tickSize : 0.01;
            holder.setText(R.id.report_target_price, mContext.getString(R.string.chain_report_target_price,
                    StockTypeUtils.formatPrice(tickSize, target)));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports with an empty url ignore the tap.
                if (!TextUtils.isEmpty(report.getTargetUrl())) {
                    UrlRouter.route(report.getTargetUrl(), mContext);
                }
            }
        });
    }
}

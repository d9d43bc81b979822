/*
 * Fills the quote-center screen's views from market data: industry chart pages, industry boards,
 * IPO and index-evaluation entrances, north-flow fund cards, the rise/fall distribution chart with
 * its state line and counters, the market index pager, topics and the online-account entrance.
 * Most render methods inflate a layout only into an empty container, or create an adapter only
 * when none is set, so a repeat call refreshes the same views in place. Gain and loss colors come
 * from the cached colorConfig, which reloadColorConfig refreshes. renderRiseFallSummary fetches
 * data asynchronously and rebinds the chart in its callback. Clicks start activities through the
 * stored context and send tracking events.
 */
package com.sollenex.android.stock.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.viewpagerindicator.CirclePageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.RouteCodeUtil;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.base.util.IntentHelper;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.StockUtils;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.widget.SNBViewPager;
import com.sollenex.android.common.widget.StateLineView;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.LimitUpAndDownStatisticsActivity;
import com.sollenex.android.stock.fragment.IndustryListFragment;
import com.sollenex.android.stock.model.IndustryInStock;
import com.sollenex.android.stock.model.IndustryItem;
import com.sollenex.android.stock.model.RiseFallDistribution;
import com.sollenex.android.stockchart.util.DensityUtil;
import com.sollenex.android.tactic.model.SimpleTopic;
import com.sollenex.color.StockColorHelper;
import com.sollenex.chart.data.BarData;
import com.sollenex.chart.data.BarDataSet;
import com.sollenex.chart.data.BarItem;
import com.sollenex.chart.formatter.AxisValueFormatter;
import com.sollenex.chart.view.SimpleBarChart;
import com.sollenex.temp.stock.Stock;
import com.sollenex.temp.stock.StockQuoteV4;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QuoteCenterRenderer {
    private static final String homePath = UrlBuilder.buildUrl("/f/home");
    /**
     * Used for inflating, reading strings and preferences, and starting activities from click
     * listeners; the chart code also casts view contexts to Activity.
     */
    private Context context = null;
    /**
     * Cached color helper: getColor(value) gives the rise color for positive values and the fall
     * color for negative ones, and every render method colors its views through it.
     */
    private StockColorHelper colorConfig = StockColorHelper.getInstance();
    /**
     * Compared with 2 in bindIndexItem to trim index names, and turned into a source code for the
     * index detail intent.
     */
    private int pageType;

    public QuoteCenterRenderer(Context context, int pageType) {
        this.context = context;
        this.pageType = pageType;
    }

    /**
     * Re-reads the singleton so later renders use the current color scheme; views already drawn
     * keep their old colors until they are rendered again.
     */
    public void reloadColorConfig() {
        colorConfig = StockColorHelper.getInstance();
    }

    /**
     * Inflates the chart pager layout once, while destView is empty. Later calls reuse it and hand
     * new data to the existing adapter, and the page indicator is bound only when the adapter is
     * first created.
     */
    public void renderIndustryChart(Map<String, List<IndustryItem>> data, ViewGroup destView) {
        if (destView == null) return;

        if (destView.getChildCount() == 0) {
            LayoutInflater.from(destView.getContext()).inflate(R.layout.stock_rank_industry_chart, destView);
        }

        SNBViewPager viewPager = (SNBViewPager) destView.findViewById(R.id.viewPager);
        if (viewPager.getAdapter() != null) {
            QuoteCenterIndustryChartAdapter adapter = (QuoteCenterIndustryChartAdapter) viewPager.getAdapter();
            adapter.update(data);
        } else {
            viewPager.setAdapter(new QuoteCenterIndustryChartAdapter(data));
            CirclePageIndicator indicator = (CirclePageIndicator) destView.findViewById(R.id.pager_indicator);
            indicator.setViewPager(viewPager);
        }
    }

    /**
     * Builds one board per entry of industryInStock, keyed by page index 0..n-1. plateTitles and
     * pageTypes are read by the same index, so each must have at least as many entries as the map.
     */
    public void renderIndustryBoards(
            HashMap<Integer, ArrayList<IndustryInStock>> industryInStock,
            ViewGroup destView,
            List<String> pageTypes) {
        if (industryInStock == null || destView == null || pageTypes == null) return;
        // Boards are inflated only when the container is empty, so later calls rebind the existing
        // children. If the map grows, the extra pages find no child and the loop returns early.
        if (destView.getChildCount() == 0) {
            for (int i = 0; i < industryInStock.size(); i++) {
                LayoutInflater.from(context).inflate(R.layout.stock_rank_hs_top_industry, destView, true);
            }
        }
        String[] plateTitles = context.getResources().getStringArray(R.array.quotes_center_plate_titles);
        for (int pageIndex_ = 0; pageIndex_< industryInStock.size(); pageIndex_++) {
            ViewGroup hsIndustryLayout = ((ViewGroup) destView.getChildAt(pageIndex_));
            final String plateTitle = plateTitles[pageIndex_];
            final String capturedPageType = pageTypes.get(pageIndex_);
            if (hsIndustryLayout == null) return;
            TextView industryTitle = (TextView) hsIndustryLayout.findViewById(R.id.industry_header_text);
            industryTitle.setText(plateTitle);
            View row1 = hsIndustryLayout.findViewById(R.id.industries_line_1);
            View row2 = hsIndustryLayout.findViewById(R.id.industries_line_2);
            int[] columnIds = new int[]{R.id.row_1_column_1, R.id.row_1_column_2, R.id.row_1_column_3};
            // Six cells: the first three come from row 1 and the last three from row 2, which
            // reuse the same column ids within each row.
            View[] columnViews = new View[columnIds.length + columnIds.length];
            for (int j = 0; j < columnIds.length; j++) {
                columnViews[j] = row1.findViewById(columnIds[j]);
                columnViews[j + columnIds.length] = row2.findViewById(columnIds[j]);
            }
            ArrayList<IndustryInStock> industries = industryInStock.get(pageIndex_);
            if (industries != null) {
                // The full industry list backs the stock list opened on click, so the user can
                // page through every industry of the board, starting at the clicked one.
                final ArrayList<Stock> stocks = new ArrayList<>();
                for (IndustryInStock industry : industries) {
                    stocks.add(new Stock(industry.getName(), industry.getCode()));
                }
                // At most six industries are shown; any more still appear in the stocks list used
                // for paging.
                for (int i = 0; i < industries.size() && i < columnViews.length; i++) {
                    final View column = columnViews[i];
                    final IndustryInStock industry = industries.get(i);
                    final TextView name = (TextView) column.findViewById(R.id.industry_name);
                    final TextView percent = (TextView) column.findViewById(R.id.industry_profit);
                    final TextView stockName = (TextView) column.findViewById(R.id.top_stock_name);
                    final TextView extra = (TextView) column.findViewById(R.id.top_stock_current_change);
                    name.setText(industry.getName());
                    // Example: 1.234 gives "+1.23%", -0.5 gives "-0.50%" with the sign from the
                    // format, and 0 stays "0.00%" with no plus.
                    String t = String.format(Locale.CHINA, "%.2f%%", industry.getPercent());
                    if (industry.getPercent() > 0) {
                        t = "+" + t;
                    }
                    percent.setText(t);
                    stockName.setText(industry.getTopStockName());
                    String p = String.format(Locale.CHINA, "%.2f%%", industry.getTopStockPercent());
                    if (industry.getTopStockPercent() > 0) {
                        p = "+" + p;
                    }
                    // Shows the top stock's price followed by its signed percent, e.g. price 12.3
                    // and percent 4.5 give "12.30 +4.50%".
                    extra.setText(String.format(Locale.CHINA, "%.2f %s", industry.getTopStockCurrent(), p));
                    percent.setTextColor(colorConfig.getColor(industry.getPercent()));
                    extra.setTextColor(colorConfig.getColor(industry.getTopStockPercent()));

                    // Copied into a final local so the anonymous listener can capture the cell's
                    // position in stocks.
                    final int index = i;

                    column.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View v) {
                            TrackEvent event = new TrackEvent(2800, 32);
                            event.addProperty("board_type", plateTitle);
                            event.addProperty("board_name", industry.getName());
                            EventTracker.track(event);

                            context.startActivity(IntentHelper.buildStockListIntent(context, stocks, index));
                        }
                    });
                }

                // The header opens the full industry list for this board's page type, ordered by
                // percent.
                hsIndustryLayout.findViewById(R.id.industry_header).setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("arg_page_type", capturedPageType);
                        bundle.putString("arg_order_by", "percent");
                        context.startActivity(SingleFragmentActivity.createIntent(v.getContext(), IndustryListFragment.class, bundle));

                        TrackEvent event = new TrackEvent(2800, 31);
                        event.addProperty("board_type", plateTitle);
                        EventTracker.track(event);
                    }
                });

                // Only the last board shows its bottom divider. A divider shown earlier is not
                // hidden again here.
                if (pageIndex_ == industryInStock.size() - 1) {
                    View bottomDivider = hsIndustryLayout.findViewById(R.id.bottom_divider);
                    if (bottomDivider != null) {
                        bottomDivider.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Chooses the subtitle text from the two counts: none, stocks only, bonds only, or both. A
     * negative count leaves the view untouched.
     */
    public void renderIpoEntrance(View view, int newStockCount, int newBondCount) {
        if (view == null) return;

        if (newStockCount < 0 | newBondCount < 0) return;
        // Applies a color span to the count digits. The span ends one character before the end of
        // the string, so it assumes the formatted resource ends with the number plus one trailing
        // character. Example: count 12 in a 10-character string colors indices 7 to 8.
        showAllChildren(view);
        TextView subtitle = ((TextView) view.findViewById(R.id.entrance_item_1_content));
        if (newStockCount == 0 && newBondCount == 0) {
            subtitle.setText("暂无可申购新股");
        } else if (newStockCount > 0 && newBondCount == 0) {
            String str = context.getString(R.string.quote_center_new_stock_num, String.valueOf(newStockCount));
            ForegroundColorSpan span = new ForegroundColorSpan(colorConfig.getColor(newStockCount));
            Spannable spannable = new SpannableString(str);
            spannable.setSpan(span,
                    str.length() - 1 - String.valueOf(newStockCount).length(), str.length() - 1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            subtitle.setText(spannable);
        } else if (newStockCount == 0 && newBondCount > 0) {
            String str = context.getString(R.string.quote_center_new_bond_num, String.valueOf(newBondCount));
            ForegroundColorSpan span = new ForegroundColorSpan(colorConfig.getColor(newBondCount));
            Spannable spannable = new SpannableString(str);
            spannable.setSpan(span,
                    str.length() - 1 - String.valueOf(newBondCount).length(), str.length() - 1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            subtitle.setText(spannable);
        } else if (newStockCount > 0 && newBondCount > 0) {
            String str = context.getString(R.string.quote_center_new_stock, String.valueOf(newStockCount));
            ForegroundColorSpan span = new ForegroundColorSpan(colorConfig.getColor(newStockCount));
            Spannable spannable = new SpannableString(str);
            spannable.setSpan(span,
                    str.length() - 1 - String.valueOf(newStockCount).length(), str.length() - 1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            String other = context.getString(R.string.quote_center_new_bond, String.valueOf(newBondCount));
            ForegroundColorSpan span2 = new ForegroundColorSpan(colorConfig.getColor(newBondCount));
            Spannable spannable2 = new SpannableString(other);
            spannable2.setSpan(span2,
                    other.length() - 1 - String.valueOf(newBondCount).length(), other.length() - 1,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            subtitle.setText(spannable2);

            // The stock and bond parts are joined with a space, each keeping its own colored
            // count.
            SpannableStringBuilder builder = new SpannableStringBuilder(spannable);
            builder.append(" ").append(spannable2);
            subtitle.setText(builder);
        }

        // Runs after the text change so both entrance labels end up the same size.
        clampEntranceTextSize(view);
    }

    /**
     * 两个入口文字视图统一使用较小的字号
     */
    private void clampEntranceTextSize(View view) {
        // Gives both labels the smaller of their two pixel sizes, e.g. 42px and 36px both become
        // 36px. If either view is missing, nothing changes.
        TextView subtitle = ((TextView) view.findViewById(R.id.entrance_item_1_content));
        TextView titleView = ((TextView) view.findViewById(R.id.entrance_item_3_content_title));

        if (subtitle == null) {
            return;
        }

        float contentSize = subtitle.getTextSize();

        if (titleView == null) {
            return;
        }

        if (contentSize > titleView.getTextSize()) {
            contentSize = titleView.getTextSize();
        }

        // Pixel units are needed because getTextSize returns pixels; the default unit would scale
        // the value again.
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
    }

    /**
     * With count above zero the title shows today's count with the digits colored; otherwise it
     * falls back to a fixed search-index label.
     */
    public void renderIndexEvaluation(View view, int count) {

        if (view == null) {
            Log.d("DJ_Feature", "renderIndexEva: ");
            return;
        }
        showAllChildren(view);

        TextView entranceItem3ContentTitle = ((TextView) view.findViewById(R.id.entrance_item_3_content_title));

        if (count > 0) {
            // The highlight color is search_hot_1 by default and switches to the rise color only
            // under the red-down-green-up preference.
            String colorPattern = SnowballPreferences.getString(context, context.getString(R.string.key_stock_color), context.getString(R.string.value_red_down_green_up));
            int color = ResourceUtils.getColor(R.color.search_hot_1);
            if (colorPattern.equals(context.getString(R.string.value_red_down_green_up))) {
                color = colorConfig.getColor(1.0);
            }

            String currentStockCount = String.valueOf(count) + "只" + context.getString(R.string.index_eva_lower);

            String str = "今日" + currentStockCount;

            SpannableString span = new SpannableString(str);

            // Example: count 5 gives "今日5只…". currentStockCount starts at index 2, so the span
            // covers index 2 up to 3, the single digit.
            span.setSpan(new ForegroundColorSpan(color), str.indexOf(currentStockCount), str.indexOf(currentStockCount) + String.valueOf(count).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            entranceItem3ContentTitle.setText(span);
        } else {
            entranceItem3ContentTitle.setText(context.getString(R.string.search_index) + context.getString(R.string.pe_pb_roe));
        }

        clampEntranceTextSize(view);

    }

    /**
     * Does nothing when the view itself is already visible. Otherwise it makes each direct child
     * visible and leaves the view's own visibility as it is. The cast requires a ViewGroup.
     */
    private void showAllChildren(View view) {
        if (view.getVisibility() == View.VISIBLE) return;
        ViewGroup entrance = (ViewGroup) view;

        for (int i = 0; i < entrance.getChildCount(); ++i) {
            entrance.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The arguments do not map to cells in order: json2 and json4 fill the first row and json1 and
     * json3 the second.
     */
    public void renderNorthFlow(View view, JsonObject json1, JsonObject json2, JsonObject json3, JsonObject json4) {
        renderFundFlowItem(view.findViewById(R.id.row_1_column_1), json2, context.getString(R.string.tong_hgt));
        renderFundFlowItem(view.findViewById(R.id.row_1_column_2), json4, context.getString(R.string.tong_sgt));
        renderFundFlowItem(view.findViewById(R.id.row_2_column_1), json1, context.getString(R.string.tong_ggt_hu));
        renderFundFlowItem(view.findViewById(R.id.row_2_column_2), json3, context.getString(R.string.tong_ggt_sh));
    }

    /**
     * A missing field shows "- -" instead of a number. The inflow color reuses ve, which by then
     * holds capflow_in_amt, so a null inflow is colored from whatever getDouble returned for it.
     */
    public void renderFundFlowItem(View view, JsonObject json, String title) {
        double ve = JsonUtils.getDouble(json, "day_unused");
        String strBalance = JsonUtils.isNull(json, "day_unused") ? "- -" : NumberFormatUtil.formatAmount(ve);

        ve = JsonUtils.getDouble(json, "capflow_in_amt");
        String strFlowIn = JsonUtils.isNull(json, "capflow_in_amt") ? "- -" : NumberFormatUtil.formatAmount(ve);

        ((TextView) view.findViewById(R.id.title)).setText(title);
        ((TextView) view.findViewById(R.id.available_balance)).setText(strBalance);
        ((TextView) view.findViewById(R.id.fund_inflow)).setText(strFlowIn);
        ((TextView) view.findViewById(R.id.fund_inflow)).setTextColor(colorConfig.getColor(ve));
    }

    /**
     * Draws a placeholder chart of eleven zero bars and an even three-part state line; this method
     * fetches no data. styleStateLine runs before updateRiseFallViews, which then sets the line's
     * colors again through its builder.
     */
    public void renderRiseFallDistribution(View view) {
        if (context == null || view == null) return;

        SimpleBarChart chartView = (SimpleBarChart) view.findViewById(R.id.chartView);
        bindDistributionChart(chartView, buildDistributionItems());

        ImageView iv_down = (ImageView) view.findViewById(R.id.iv_down_icon);
        ImageView iv_up = (ImageView) view.findViewById(R.id.iv_up_icon);
        TextView tv_down = (TextView) view.findViewById(R.id.tv_down_number);
        TextView tv_up = (TextView) view.findViewById(R.id.tv_up_number);

        StateLineView state_line = (StateLineView) view.findViewById(R.id.state_line);
        styleStateLine(state_line);
        updateRiseFallViews(chartView, state_line, iv_down, iv_up, tv_down, tv_up);

        view.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                LimitUpAndDownStatisticsActivity.start(context);
                EventTracker.track(new TrackEvent(2800, 45));
            }
        });
    }

    /**
     * Three equal segments of weight 1 give an even down, flat, up split until real counts arrive.
     * Sizes are converted from dp to pixels.
     */
    private void styleStateLine(StateLineView stateLine) {
        List<Integer> stateLineData = new ArrayList<>();
        stateLineData.add(1);
        stateLineData.add(1);
        stateLineData.add(1);
        StateLineView.Builder.from(stateLine)
                .setLineHeight(DensityUtil.dp2px(context, 6.0f))
                .setCornerRadius(DensityUtil.dp2px(context, 3.0f))
                .setGap(DensityUtil.dp2px(context, 4.0f))
                .setIndicatorSize(DensityUtil.dp2px(context, 5.0f))
                .setStrokeWidth(DensityUtil.dp2px(context, 0.5f))
                .setData(stateLineData, stateLineColors())
                .apply();
    }

    /**
     * Eleven buckets in bar order: limit-down as type 14, then types 1 to 9 from ">7" down through
     * "0" to ">7" up, then limit-up as type 13. Every count is zero.
     */
    private List<RiseFallDistribution.ItemsBean> buildDistributionItems() {
        List<RiseFallDistribution.ItemsBean> items = new ArrayList<>();
        for (int i = 0; i < 11; ++i) {
            RiseFallDistribution.ItemsBean bean = new RiseFallDistribution.ItemsBean();

            if (i == 0) {
                bean.setType(14);
                bean.setName(context.getResources().getString(R.string.distribution_dropstop));
            } else if (i == 10) {
                bean.setType(13);
                bean.setName(context.getResources().getString(R.string.distribution_harden));
            } else {
                bean.setType(i);
                if (i == 1 || i == 9) {
                    bean.setName(">7");
                } else if (i == 2 || i == 8) {
                    bean.setName("5-7");
                } else if (i == 3 || i == 7) {
                    bean.setName("3-5");
                } else if (i == 4 || i == 6) {
                    bean.setName("0-3");
                } else if (i == 5) {
                    bean.setName("0");
                }
            }
            bean.setCount(0);

            items.add(bean);
        }
        return items;
    }

    /**
     * Sorts the items in place with their own ordering, maps each to a bar with a trend, and
     * configures the chart's layout and colors. Null or empty input leaves the chart as it is.
     */
    private void bindDistributionChart(SimpleBarChart chartView, List<RiseFallDistribution.ItemsBean> items) {
        if (chartView == null || items == null || items.size() == 0) return;

        Collections.sort(items);

        List<BarItem> barItems = new ArrayList<>();
        for (int k = 0; k < items.size(); ++k) {
            RiseFallDistribution.ItemsBean itemsBean = items.get(k);

            BarItem barItem = new BarItem(itemsBean.getName(), itemsBean.getCount());
            // Types outside 1 to 9, 13 and 14 skip setTrend and keep the bar's default trend.
            if (itemsBean.getType() == 5) { // 平
                barItem.setTrend(0);
            } else if (itemsBean.getType() == 14 || itemsBean.getType() > 0 && itemsBean.getType() < 5) { // 跌停、跌
                barItem.setTrend(-1);
            } else if (itemsBean.getType() == 13 || itemsBean.getType() > 5 && itemsBean.getType() <= 9) { // 涨停、涨
                barItem.setTrend(1);
            }
            barItems.add(barItem);
        }

        BarDataSet barSet1 = new BarDataSet("", barItems);

        barSet1.setRiseColor(colorConfig.getColor(1.0));
        barSet1.setFallColor(colorConfig.getColor(-1.0));
        barSet1.setFlatColor(ContextCompat.getColor(context, R.color.color666666));

        List<BarDataSet> barSets = new ArrayList<>();
        barSets.add(barSet1);

        // Padding is 10dp on each side; the cast to int drops any fractional pixels.
        float screenWidth = DisplayUtils.getScreenWidth(context);
        float paddingSpace = (int) (DisplayUtils.dp2px(context, 10.0f) * 2);
        float barWidth = DensityUtil.dp2px(context, 23.0f);

        chartView.setData(new BarData(barSets));
        chartView.applyDefaultStyle();
        chartView.getLegend().disable();
        chartView.getDrawPaint().setTypeface(FontSizeUtil.getTypeface(context));
        chartView.getXGrid().setLineCount(barSet1.getItems().size());
        chartView.getXGrid().setStartOffset(0.0f);
        chartView.getXGrid().setEndOffset(0.0f);
        chartView.getXLabel().setLabelOffset(15);
        chartView.getXLabel().setLabelPadding(5);
        chartView.getXLabel().getTextPaint().setTextSize(DisplayUtils.dp2px(chartView.getContext(), 10.0f));

        // 11 根柱子平分剩余宽度，共 10 个间隔
        float space = (screenWidth - paddingSpace - 11.0f * barWidth) / 10.0f;
        chartView.setBarSpace(space);
        chartView.setGroupSpace(0.0f);
        chartView.setPadding(0);
        chartView.setMaxXLabelTextLength(4);
        chartView.setMinHeight(DisplayUtils.dp2px(context, 2.0f));
        chartView.setReverseDrawing(true);
        chartView.notifyDataChanged();
        chartView.setDrawValueText(true);
        // Both attribute colors cast the chart's context to Activity, so the chart must be hosted
        // directly in an activity.
        chartView.setValueTextColor(ResourceUtils.getAttrColor(R.attr.attr_text_level3_color, (Activity) chartView.getContext()));
        chartView.setBarWidth(barWidth);
        chartView.setZeroLineColor(ResourceUtils.getAttrColor(R.attr.attr_line, (Activity) chartView.getContext()));
        // Y labels are blanked while each bar shows its count as a whole number above it.
        chartView.getYLabel().setValueFormatter(new AxisValueFormatter() {
            @Override
            public String format(float value) {
                return "";
            }
        });
        chartView.setSimpleBarChartValueTextFormatter(new SimpleBarChart.ValueTextFormatter() {
            @Override
            public String format(float value) {
                return String.valueOf((int) value);
            }
        });
        chartView.postInvalidate();
    }

    /**
     * Recolors whatever is already on screen right away, then requests fresh distribution data.
     * Until the callback arrives the chart keeps its previous data.
     */
    public void renderRiseFallSummary(View view) {
        if (context == null || view == null) return;

        SimpleBarChart chartView = (SimpleBarChart) view.findViewById(R.id.chartView);
        ImageView iv_down = (ImageView) view.findViewById(R.id.iv_down_icon);
        ImageView iv_up = (ImageView) view.findViewById(R.id.iv_up_icon);
        TextView tv_down = (TextView) view.findViewById(R.id.tv_down_number);
        TextView tv_up = (TextView) view.findViewById(R.id.tv_up_number);

        StateLineView state_line = (StateLineView) view.findViewById(R.id.state_line);
        updateRiseFallViews(chartView, state_line, iv_down, iv_up, tv_down, tv_up);

        loadRiseFallDistribution(chartView, tv_down, tv_up, state_line);
    }

    /**
     * Counter texts use the colors of -10 and 10, and the arrow icons follow the stored color
     * preference so they match the red/green scheme.
     */
    private void updateRiseFallViews(SimpleBarChart chartView, StateLineView state_line, ImageView iv_down, ImageView iv_up, TextView tv_down, TextView tv_up) {
        String colorPattern = SnowballPreferences.getString(context, context.getString(R.string.key_stock_color), context.getString(R.string.value_red_down_green_up));

        tv_down.setTextColor(colorConfig.getColor(-10.0));
        tv_up.setTextColor(colorConfig.getColor(10.0));

        if (colorPattern.equals(context.getString(R.string.value_red_down_green_up))) {
            iv_down.setImageResource(R.drawable.stock_state_red_down);
            iv_up.setImageResource(R.drawable.stock_state_green_up);
        } else {
            iv_down.setImageResource(R.drawable.stock_state_green_down);
            iv_up.setImageResource(R.drawable.stock_state_red_up);
        }

        if (state_line != null) {
            state_line.getBuilder().setColors(stateLineColors()).apply();
        }

        // Existing data sets are recolored in place, so a color-scheme change shows without
        // rebuilding the chart data.
        if (chartView != null && chartView.getData() != null && chartView.getData().getDataSets() != null) {
            for (BarDataSet set : chartView.getData().getDataSets()) {
                set.setRiseColor(colorConfig.getColor(1.0));
                set.setFallColor(colorConfig.getColor(-1.0));
                set.setFlatColor(ContextCompat.getColor(context, R.color.color666666));
            }
            chartView.postInvalidate();
        }
    }

    /**
     * Colors are ordered down, flat, up to match the segment order built from the counts. It reads
     * the singleton directly rather than colorConfig.
     */
    private List<Integer> stateLineColors() {
        StockColorHelper colors = StockColorHelper.getInstance();

        List<Integer> stateLineColor = new ArrayList<>();
        stateLineColor.add(colors.getColor(-1.0));
        stateLineColor.add(ContextCompat.getColor(context, R.color.color666666));
        stateLineColor.add(colors.getColor(1.0));
        return stateLineColor;
    }

    /**
     * Builds the state line as down, flat, up from the type 12, 5 and 11 items, whatever order they
     * arrive in; a missing one is left out. Types 11
     * and 12 also set the down and up counters; 15 to 18 are dropped; 5, 13, 14 and every other
     * type go to the chart.
     */
    private void loadRiseFallDistribution(SimpleBarChart chartView, TextView tv_down, TextView tv_up, StateLineView state_line) {

        // The callback runs after this method returns and writes to the captured views. An error
        // leaves them unchanged.
        ApiManager.getHttpClient().fetchRiseFallDistribution(new HttpCallback<RiseFallDistribution>() {
            @Override
            public void onSuccess(RiseFallDistribution distribution) {
                if (distribution != null && distribution.getItems() != null && distribution.getItems().size() > 0) {

                    List<Integer> stateLineData = new ArrayList<>();
                    // Null slots mark parts that did not arrive, so only the parts present are
                    // passed to the state line, in down, flat, up order.
                    Integer[] stateLineParts = new Integer[3];
                    List<RiseFallDistribution.ItemsBean> items = new ArrayList<>();
                    for (RiseFallDistribution.ItemsBean bean : distribution.getItems()) {
                        // Built for every item but only shown for types 11 and 12.
                        String text = String.valueOf(bean.getCount());

                        switch (bean.getType()) {
                            case 5:
                                stateLineParts[1] = bean.getCount();
                                items.add(bean);
                                break;
                            case 11:
                                tv_up.setText(text);
                                stateLineParts[2] = bean.getCount();
                                break;
                            case 12:
                                tv_down.setText(text);
                                stateLineParts[0] = bean.getCount();
                                break;
                            case 13:
                                items.add(bean);
                                break;
                            case 14:
                                items.add(bean);
                                break;
                            case 15:
                                break;
                            case 16:
                                break;
                            case 17:
                                break;
                            case 18:
                                break;
                            default:
                                items.add(bean);
                        }
                    }

                    for (Integer part : stateLineParts) {
                        if (part != null) {
                            stateLineData.add(part);
                        }
                    }

                    bindDistributionChart(chartView, items);

                    if (state_line != null) {
                        state_line.getBuilder().setData(stateLineData, stateLineColors()).apply();
                    }
                }
            }

            @Override
            public void onError(SNBFClientException e) {
            }
        });
    }

    /**
     * A null quote list becomes three null placeholders, so one row of empty cells is inflated and
     * bound.
     */
    public void renderMarketIndices(final ArrayList<StockQuoteV4> quotes, View view) {
        if (view == null) {
            return;
        }
        ArrayList<StockQuoteV4> quoteList;
        if (quotes == null) {
            quoteList = new ArrayList<>();
            quoteList.add(null);
            quoteList.add(null);
            quoteList.add(null);
        } else {
            quoteList = quotes;
        }

        CirclePageIndicator indicator = (CirclePageIndicator) view.findViewById(R.id.indices_pager_indicator);
        SNBViewPager viewPager = (SNBViewPager) view.findViewById(R.id.indices_pager);
        // The indicator only appears when quotes span two pages.
        if (quoteList.size() <= 3) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }

        // At most two rows of three cells are built, so only the first six quotes are shown.
        // Example: five quotes give row 0 with indices 0 to 2 and row 1 with 3 and 4.
        int rows = quoteList.size() > 3 ? 2 : 1;
        LinearLayout[] rowViews = new LinearLayout[rows];

        for (int k = 0; k < rowViews.length; k++) {
            rowViews[k] = new LinearLayout(context);
            rowViews[k].setOrientation(LinearLayout.HORIZONTAL);

            for (int j = k * 3; j < (k + 1) * 3 && j < quoteList.size(); j++) {
                View column = LayoutInflater.from(context).inflate(R.layout.stock_rank_index_item, rowViews[k], false);
                rowViews[k].addView(column);
                bindIndexItem(quoteList, j, column);
            }
        }

        QuoteCenterMarketPagerAdapter adapter;
        if (viewPager.getAdapter() != null) {
            adapter = (QuoteCenterMarketPagerAdapter) viewPager.getAdapter();
            adapter.update(rowViews);
        } else {
            adapter = new QuoteCenterMarketPagerAdapter(rowViews);
        }
        // The adapter is set again even when reused, which makes the pager reload its pages. The
        // previous page is restored only if it still exists.
        int current = viewPager.getCurrentItem();
        try {
            viewPager.setAdapter(adapter);
            indicator.setViewPager(viewPager);
            if (current < adapter.getCount()) {
                viewPager.setCurrentItem(current);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Null placeholders are skipped, leaving the inflated cell's default content.
     */
    private void bindIndexItem(ArrayList<StockQuoteV4> quotes, final int index, View column) {
        final StockQuoteV4 quote = quotes.get(index);
        if (quote == null) return;

        TextView indexName = (TextView) column.findViewById(R.id.index_name);
        TextView indexPrice = (TextView) column.findViewById(R.id.index_price);
        TextView indexTrend = (TextView) column.findViewById(R.id.index_current_change);

        String name = quote.getName();
        // On page type 2 the name is cut at the last occurrence of the market_zhishu string. A
        // match at index 0 is ignored, so the name never becomes empty.
        if (pageType == 2) {
            int dot = name.lastIndexOf(ResourceUtils.getString(R.string.market_zhishu));
            if (0 < dot && dot < name.length()) {
                name = name.substring(0, dot);
            }
        }
        indexName.setText(name);
        indexPrice.setText(String.format(Locale.CHINA, "%.2f", quote.getCurrent()));

        String t = "";
        // The plus sign comes from percent and is put before both the change and the percent,
        // while the text colors follow change.
        if (quote.getPercent() > 0) {
            t = "+";
        }
        indexTrend.setText(String.format(Locale.CHINA, "%s%.2f   %s%.2f%%", t, quote.getChange(), t, quote.getPercent()));

        indexPrice.setTextColor(colorConfig.getColor(quote.getChange()));
        indexTrend.setTextColor(colorConfig.getColor(quote.getChange()));

        column.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Opens a stock list of all quotes at the clicked index. A null entry in quotes
                // would reach stocksFromQuotesV4 here.
                Intent intent = IntentHelper.buildStockListIntentWithFlag(context, StockUtils.stocksFromQuotesV4(quotes), index, true);
                intent.putExtra("extra_come_from_type", RouteCodeUtil.getSourceCode(pageType));
                context.startActivity(intent);

                TrackEvent event = new TrackEvent(2800, 26);
                event.addProperty("tab", quote.getName());
                event.addProperty("symbol", quote.getName());
                EventTracker.track(event);
            }
        });
    }

    /**
     * Reuses the existing adapter, so later calls only replace its topics. A null list leaves the
     * view unchanged.
     */
    public void renderTopics(RecyclerView rv, List<SimpleTopic> topics) {
        if (rv == null || topics == null) return;
        QuotesTopicRecyclerAdapter adapter;
        if (rv.getAdapter() != null) {
            adapter = (QuotesTopicRecyclerAdapter) rv.getAdapter();
        } else {
            adapter = new QuotesTopicRecyclerAdapter(context);
            rv.setAdapter(adapter);
        }
        adapter.setTopics(topics);
    }

    /**
     * Colors the first five characters, "7*24h", with the rise color and leaves the rest in the
     * default color.
     */
    public void renderOnlineEntrance(View view) {
        if (view == null) {
            return;
        }
        showAllChildren(view);

        final TextView subtitle = ((TextView) view.findViewById(R.id.entrance_item_2_content));
        ForegroundColorSpan span = new ForegroundColorSpan(colorConfig.getColor(1.0));
        Spannable spannable = new SpannableString(
                "7*24h" + "在线开通");
        spannable.setSpan(span, 0, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        subtitle.setText(spannable);
    }
}

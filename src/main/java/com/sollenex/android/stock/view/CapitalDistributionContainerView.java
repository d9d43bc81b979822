/*
 * Hosts a capital section: a pie chart between two CapitalDistributionView lists, plus a tendency
 * chart, all inflated from one layout in the constructor. updateData fills every part from one
 * CapitalDistribution and rebuilds both titles with unit captions taken from the data.
 * updateWithoutDistribution shows placeholders instead. Both methods store the quote, which the
 * title tip click reads later.
 */
package com.sollenex.android.stock.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.stock.model.CapitalDistribution;
import com.sollenex.android.stock.ui.CapitalDataProvider;
import com.sollenex.android.trade.view.StockDetailFundDialog;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

public class CapitalDistributionContainerView extends LinearLayout {
    private Context context;

    private TabTitleView distributionTitle;
    private TabTitleView tendencyTitle;
    private View tendencyContainer;
    private PieChart pieChart;
    private CapitalTendercyView tendencyView;

    private CapitalDistributionView leftView;
    private CapitalDistributionView rightView;

    private StockColorHelper accountManager;
    private StockQuote quote;

    public CapitalDistributionContainerView(Context context) {
        this(context, null);
    }

    public CapitalDistributionContainerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CapitalDistributionContainerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        initViews();
    }

    private void initViews() {
        accountManager = StockColorHelper.getInstance();

        View view = LayoutInflater.from(context).inflate(R.layout.widget_capital_distribution, this);

        distributionTitle = (TabTitleView) view.findViewById(R.id.capital_distribution_title);
        tendencyTitle = (TabTitleView) view.findViewById(R.id.capital_tendercy_title);
        tendencyContainer = view.findViewById(R.id.capital_tendercy_container);
        pieChart = (PieChart) view.findViewById(R.id.capital_distribution_chart);
        tendencyView = (CapitalTendercyView) view.findViewById(R.id.capital_tendercy_chart);
        leftView = (CapitalDistributionView) view.findViewById(R.id.left_capital_distribution);
        rightView = (CapitalDistributionView) view.findViewById(R.id.right_capital_distribution);

        // Default captions until data arrives; updateData replaces them.
        setupTitles("单位：万元", "单位：万元");
    }

    /**
     * Called again on every updateData, which attaches fresh click listeners each time; only the
     * captions change between calls.
     */
    private void setupTitles(String distributionTitleString, String tendercyTitleString) {
        distributionTitle.setup("资金成交分布", distributionTitleString, "资金成交分布", false, new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                int i = v.getId();
                if (i == R.id.iv_tip && quote != null) {
                    StockDetailFundDialog dialog = new StockDetailFundDialog(context);
                    // quote is read at click time; the tip does nothing until one of the update
                    // methods has run.
                    String tip = StockTypeUtils.isHs(quote.type) ?
                            context.getResources().getString(R.string.capital_distribution_tips_hs) :
                            context.getResources().getString(R.string.capital_distribution_tips_other);
                    dialog.setContent(tip);
                    dialog.show();

                    // Records which symbol's distribution tip was opened.
                    TrackEvent trackEvent = new TrackEvent(1600, 82);
                    trackEvent.addProperty("symbol", quote.symbol);
                    EventTracker.track(trackEvent);
                }
            }
        });
        tendencyTitle.setup("主力动向", tendercyTitleString, "主力动向", false, new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                int i = v.getId();
                if (i == R.id.iv_tip) {
                    StockDetailFundDialog dialog = new StockDetailFundDialog(context);
                    dialog.setContent(context.getResources().getString(R.string.capital_tendency_tips));
                    dialog.show();
                }
            }
        });
    }

    public void updateData(StockQuote quote, CapitalDistribution distribution) {
        this.quote = quote;
        // The quote is stored before this check, so the tip still works when distribution is null;
        // nothing else changes in that case. From here on, quote must be non-null.
        if (distribution == null) return;

        tendencyContainer.setVisibility(StockTypeUtils.hasCapitalTendency(quote.type) ? VISIBLE : GONE);

        // The boolean passed to buildSideItems selects the left or right data. The second argument
        // to setItems picks that view's row layout, so the left list uses left rows and the right
        // list uses right rows.
        leftView.setItems(CapitalDataProvider.buildSideItems(distribution, quote, accountManager.getColorMode(), true), false);
        rightView.setItems(CapitalDataProvider.buildSideItems(distribution, quote, accountManager.getColorMode(), false), true);

        pieChart.setCenterText(!StockTypeUtils.isHs(quote.type), "净流入", CapitalDataProvider.formatNetInflow(distribution));
        pieChart.setChartData(CapitalDataProvider.buildPieData(distribution, quote, accountManager.getColorMode()));

        // The pair holds two unit scales. The first feeds the distribution caption; the second
        // feeds the tendency chart and its caption.
        Pair unitSize = CapitalDataProvider.getUnitScales(distribution);
        if (StockTypeUtils.hasCapitalTendency(quote.type)) {
            tendencyView.setData(distribution, (Double) unitSize.second);
        }

        String left, right;
        // Anything other than a Double, including null, falls back to the default caption.
        if (unitSize.first instanceof Double) {
            left = NumberFormatUtil.formatUnitTitle(((Double) unitSize.first).doubleValue());
        } else {
            left = "单位：万元";
        }

        if (unitSize.second instanceof Double) {
            right = NumberFormatUtil.formatUnitTitle(((Double) unitSize.second).doubleValue());
        } else {
            right = "单位：万元";
        }

        setupTitles(left, right);
    }

    /**
     * Placeholder path: the centre value shows "--" and both sides get empty rows. The titles and
     * the tendency chart keep their previous content. Unlike updateData, this method invalidates
     * the pie itself.
     */
    public void updateWithoutDistribution(StockQuote quote) {
        this.quote = quote;

        pieChart.setCenterText(!StockTypeUtils.isHs(quote.type), "净流入", "--");
        pieChart.invalidate();

        tendencyContainer.setVisibility(StockTypeUtils.hasCapitalTendency(quote.type) ? VISIBLE : GONE);

        leftView.setItems(CapitalDataProvider.buildEmptySideItems(quote, accountManager.getColorMode(), true), false);
        rightView.setItems(CapitalDataProvider.buildEmptySideItems(quote, accountManager.getColorMode(), false), true);
    }
}

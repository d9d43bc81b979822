package com.sollenex.android.stock.ui;

import android.util.Pair;

import com.sollenex.android.R;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.stock.model.CapitalDistribution;
import com.sollenex.android.stock.view.CapitalDistributionView;
import com.sollenex.android.stock.view.PieChart;
import com.sollenex.color.StockColorHelper;
import com.sollenex.common.StockTypeUtils;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a day's capital distribution into what the capital views show: the rows of the inflow and
 * outflow sides, the pie's slices, the net inflow and the units of the charts. Shanghai and
 * Shenzhen stocks split orders into extra-large, large, medium and small; other markets into
 * large, medium and small, with extra-large orders counted as large. Inflows take the rise
 * colour's shades and outflows the fall colour's, as the colour mode says.
 */
public final class CapitalDataProvider {

    private static final double WAN = 1e4;
    private static final double YI = 1e8;

    private static final String[] LABELS_HS = {"特大", "大单", "中单", "小单"};
    private static final String[] LABELS_OTHER = {"大单", "中单", "小单"};
    private static final int[] RED = {R.color.fund_red_1, R.color.fund_red_2, R.color.fund_red_3, R.color.fund_red_4};
    private static final int[] GREEN = {R.color.fund_green_1, R.color.fund_green_2, R.color.fund_green_3, R.color.fund_green_4};

    private CapitalDataProvider() {
    }

    /**
     * A distribution of zeros, shown until the day's data arrives.
     */
    public static CapitalDistribution getDefaultDistribution() {
        CapitalDistribution distribution = new CapitalDistribution();
        distribution.buyXl = 0d;
        distribution.sellXl = 0d;
        distribution.buyL = 0d;
        distribution.sellL = 0d;
        distribution.buyM = 0d;
        distribution.sellM = 0d;
        distribution.buyS = 0d;
        distribution.sellS = 0d;
        return distribution;
    }

    /**
     * The rows of one side: inflows (buys) when inflow, else outflows (sells), each with its share
     * of the whole turnover.
     */
    public static List<CapitalDistributionView.DistributionItem> buildSideItems(CapitalDistribution distribution, StockQuote quote, int colorMode, boolean inflow) {
        double[] values = sideValues(distribution, quote, inflow);
        double total = total(distribution);
        List<CapitalDistributionView.DistributionItem> items = buildEmptySideItems(quote, colorMode, inflow);
        for (int i = 0; i < items.size(); i++) {
            CapitalDistributionView.DistributionItem item = items.get(i);
            item.value = values[i];
            item.total = total;
            item.percent = total == 0 ? 0d : values[i] / total;
        }
        return items;
    }

    /**
     * The rows of one side with labels and colours but no values ("--").
     */
    public static List<CapitalDistributionView.DistributionItem> buildEmptySideItems(StockQuote quote, int colorMode, boolean inflow) {
        String[] labels = StockTypeUtils.isHs(quote.type) ? LABELS_HS : LABELS_OTHER;
        int[] colors = sideColors(colorMode, inflow);
        List<CapitalDistributionView.DistributionItem> items = new ArrayList<>();
        for (int i = 0; i < labels.length; i++) {
            CapitalDistributionView.DistributionItem item = new CapitalDistributionView.DistributionItem();
            item.label = labels[i];
            item.color = ResourceUtils.getColor(colors[i]);
            items.add(item);
        }
        return items;
    }

    /**
     * The pie's slices: the inflow rows, then the outflow rows, in their colours.
     */
    public static List<PieChart.Slice> buildPieData(CapitalDistribution distribution, StockQuote quote, int colorMode) {
        List<PieChart.Slice> slices = new ArrayList<>();
        for (boolean inflow : new boolean[]{true, false}) {
            for (CapitalDistributionView.DistributionItem item : buildSideItems(distribution, quote, colorMode, inflow)) {
                PieChart.Slice slice = new PieChart.Slice();
                slice.value = item.value;
                slice.color = item.color;
                slices.add(slice);
            }
        }
        return slices;
    }

    /**
     * All buys less all sells.
     */
    public static double netInflow(CapitalDistribution distribution) {
        return sum(distribution.buyXl, distribution.buyL, distribution.buyM, distribution.buyS)
                - sum(distribution.sellXl, distribution.sellL, distribution.sellM, distribution.sellS);
    }

    public static String formatNetInflow(CapitalDistribution distribution) {
        return NumberFormatUtil.formatAmount(netInflow(distribution));
    }

    /**
     * The units of the distribution (by the whole turnover) and of the tendency chart (by the
     * largest main-force amount): 1亿 above 1e9 yuan, else 1万.
     */
    public static Pair<Double, Double> getUnitScales(CapitalDistribution distribution) {
        double mainForce = Math.max(sum(distribution.buyXl, distribution.buyL), sum(distribution.sellXl, distribution.sellL));
        return new Pair<>(total(distribution) > 1e9 ? YI : WAN, mainForce > 1e9 ? YI : WAN);
    }

    private static double[] sideValues(CapitalDistribution d, StockQuote quote, boolean inflow) {
        double xl = inflow ? value(d.buyXl) : value(d.sellXl);
        double l = inflow ? value(d.buyL) : value(d.sellL);
        double m = inflow ? value(d.buyM) : value(d.sellM);
        double s = inflow ? value(d.buyS) : value(d.sellS);
        if (StockTypeUtils.isHs(quote.type)) {
            return new double[]{xl, l, m, s};
        }
        return new double[]{xl + l, m, s};
    }

    private static int[] sideColors(int colorMode, boolean inflow) {
        boolean redUp = colorMode == StockColorHelper.MODE_RED_UP;
        return inflow == redUp ? RED : GREEN;
    }

    private static double total(CapitalDistribution d) {
        return sum(d.buyXl, d.buyL, d.buyM, d.buyS, d.sellXl, d.sellL, d.sellM, d.sellS);
    }

    private static double sum(Double... values) {
        double sum = 0;
        for (Double value : values) {
            sum += value(value);
        }
        return sum;
    }

    private static double value(Double value) {
        return value == null ? 0 : value;
    }
}

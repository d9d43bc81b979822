/*
 * Computes bottom-pane indicator series over the whole candle list, not just the visible window,
 * so smoothing carries in from older candles. KlineChartView then reads the window's part by
 * offset. compute picks the indicator by name, reads its parameters from AlgorithmManager and
 * replaces any unset or non-positive value with a default.
 */
package com.sollenex.android.stockchart.view;

import com.sollenex.android.stockchart.algorithm.manager.AlgorithmManager;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;

import java.util.Arrays;
import java.util.List;

/**
 * The line indicators of the K-line's bottom panes over the whole candle list, oldest first:
 * MACD (DIF, DEA, bar), KDJ (K, D, J) and RSI (three lengths), with the parameters in use. A
 * value not yet defined is NaN.
 */
final class IndicatorMath {

    private IndicatorMath() {
    }

    /** The lines of the indicator, or null for one drawn otherwise. */
    static double[][] compute(String indicator, List<KlineData> data) {
        if ("MACD".equals(indicator)) {
            AlgorithmDetailBean.MacdBean p = AlgorithmManager.getInstance().getDetail().getMacdBean();
            return macd(data, or(p == null ? 0 : p.getS(), 12), or(p == null ? 0 : p.getL(), 26), or(p == null ? 0 : p.getM(), 9));
        } else if ("KDJ".equals(indicator)) {
            AlgorithmDetailBean.KdjBean p = AlgorithmManager.getInstance().getDetail().getKdjBean();
            return kdj(data, or(p == null ? 0 : p.getN(), 9), or(p == null ? 0 : p.getM1(), 3), or(p == null ? 0 : p.getM2(), 3));
        } else if ("RSI".equals(indicator)) {
            AlgorithmDetailBean.RsiBean p = AlgorithmManager.getInstance().getDetail().getRsiBean();
            return new double[][]{rsi(data, or(value(p == null ? null : p.getRsis()), 6)),
                    rsi(data, or(value(p == null ? null : p.getRsil()), 12)),
                    rsi(data, or(value(p == null ? null : p.getRsim()), 24))};
        }
        return null;
    }

    /**
     * Any value of zero or below falls back; for example, a MACD short length of 0 becomes 12.
     */
    private static int or(int value, int fallback) {
        return value > 0 ? value : fallback;
    }

    private static int value(AlgorithmDetailBean.ADIBean bean) {
        return bean == null ? 0 : bean.getValue();
    }

    static double[][] macd(List<KlineData> data, int shortN, int longN, int signalN) {
        int n = data.size();
        double[] dif = new double[n];
        double[] dea = new double[n];
        double[] bar = new double[n];
        double emaShort = 0;
        double emaLong = 0;
        for (int i = 0; i < n; i++) {
            double close = data.get(i).close;
            // Exponential averages with weight 2/(N+1), seeded with the first close. With N = 12,
            // a close of 10 after an average of 9 gives (20 + 99) / 13 ≈ 9.15.
            emaShort = i == 0 ? close : (2 * close + (shortN - 1) * emaShort) / (shortN + 1);
            emaLong = i == 0 ? close : (2 * close + (longN - 1) * emaLong) / (longN + 1);
            dif[i] = emaShort - emaLong;
            dea[i] = i == 0 ? dif[i] : (2 * dif[i] + (signalN - 1) * dea[i - 1]) / (signalN + 1);
            // The bar is twice DIF minus DEA, so it is positive while DIF is above DEA.
            bar[i] = 2 * (dif[i] - dea[i]);
        }
        return new double[][]{dif, dea, bar};
    }

    static double[][] kdj(List<KlineData> data, int n, int m1, int m2) {
        int size = data.size();
        double[] k = new double[size];
        double[] d = new double[size];
        double[] j = new double[size];
        double lastK = 50;
        double lastD = 50;
        for (int i = 0; i < size; i++) {
            // High and low over the last n candles, or over fewer at the start of the list.
            double high = -Double.MAX_VALUE;
            double low = Double.MAX_VALUE;
            for (int x = Math.max(0, i - n + 1); x <= i; x++) {
                high = Math.max(high, data.get(x).high);
                low = Math.min(low, data.get(x).low);
            }
            // A flat window, where high equals low, would divide by zero, so RSV is taken as 50.
            double rsv = high == low ? 50 : (data.get(i).close - low) / (high - low) * 100;
            // K and D start at 50 and are smoothed with weights 1/m1 and 1/m2. With m1 = 3, an RSV
            // of 80 after K 50 gives (2 * 50 + 80) / 3 = 60.
            lastK = ((m1 - 1) * lastK + rsv) / m1;
            lastD = ((m2 - 1) * lastD + lastK) / m2;
            k[i] = lastK;
            d[i] = lastD;
            j[i] = 3 * lastK - 2 * lastD;
        }
        return new double[][]{k, d, j};
    }

    static double[] rsi(List<KlineData> data, int n) {
        double[] out = new double[data.size()];
        Arrays.fill(out, Double.NaN);
        double up = 0;
        double down = 0;
        for (int i = 1; i < data.size(); i++) {
            double change = data.get(i).close - data.get(i - 1).close;
            up = (Math.max(change, 0) + (n - 1) * up) / n;
            down = (Math.abs(Math.min(change, 0)) + (n - 1) * down) / n;
            // Entries before index n stay NaN, so the line starts only once n changes are averaged
            // in. When both averages are zero, RSI is 50.
            if (i >= n) {
                out[i] = up + down == 0 ? 50 : up / (up + down) * 100;
            }
        }
        return out;
    }
}

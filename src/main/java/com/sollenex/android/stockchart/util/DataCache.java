package com.sollenex.android.stockchart.util;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.sollenex.android.stockchart.algorithm.manager.AlgorithmManager;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.KlineData;
import com.sollenex.android.stockchart.model.TimeSharingList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The chart data loaded so far, by key: time-sharing lists under their period, K-lines under the
 * fragment's data key. K-lines are kept oldest first with their moving averages and Bollinger
 * bands computed over the whole list.
 */
public class DataCache {

    private final Map<String, Object> cache = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    public Object get(String key) {
        return key == null ? null : cache.get(key);
    }

    public void clear(String key) {
        if (key != null) {
            cache.remove(key);
        }
    }

    public void putTimeSharing(String period, TimeSharingList data) {
        if (period != null && data != null) {
            cache.put(period, data);
        }
    }

    /**
     * The candles of a reply ({"item": [...]} or a plain array) merged with those cached under
     * key, a candle of the same time replaced by the reply's, oldest first, with indicators; null
     * when the reply holds no candle.
     */
    public List<KlineData> parseKline(String key, JsonElement json) {
        JsonArray items = null;
        if (json != null && json.isJsonArray()) {
            items = json.getAsJsonArray();
        } else if (json != null && json.isJsonObject() && json.getAsJsonObject().has("item")
                && json.getAsJsonObject().get("item").isJsonArray()) {
            items = json.getAsJsonObject().getAsJsonArray("item");
        }
        if (items == null || items.size() == 0) {
            return null;
        }
        TreeMap<Long, KlineData> byTime = new TreeMap<>();
        List<KlineData> cached = getKline(key);
        if (cached != null) {
            for (KlineData k : cached) {
                byTime.put(k.timestamp, k);
            }
        }
        for (JsonElement item : items) {
            KlineData k = gson.fromJson(item, KlineData.class);
            byTime.put(k.timestamp, k);
        }
        List<KlineData> list = new ArrayList<>(byTime.values());
        computeIndicators(list);
        return list;
    }

    /** Stores the list; false when it holds the same candles as the one cached already. */
    public boolean putKline(String key, List<KlineData> list) {
        List<KlineData> old = getKline(key);
        if (list == null) {
            return false;
        }
        boolean same = old != null && old.size() == list.size() && !old.isEmpty()
                && old.get(old.size() - 1).timestamp == list.get(list.size() - 1).timestamp
                && old.get(old.size() - 1).close == list.get(list.size() - 1).close
                && old.get(0).timestamp == list.get(0).timestamp;
        cache.put(key, list);
        return !same;
    }

    public void appendKline(String key, List<KlineData> list) {
        if (list != null) {
            cache.put(key, list);
        }
    }

    /** The time of the oldest cached candle, or now when none is cached. */
    public long getEarliestTime(String key) {
        List<KlineData> list = getKline(key);
        return list == null || list.isEmpty() ? System.currentTimeMillis() : list.get(0).timestamp;
    }

    /** The time of the newest cached candle, or 0 when none is cached. */
    public long getLatestTime(String key) {
        List<KlineData> list = getKline(key);
        return list == null || list.isEmpty() ? 0 : list.get(list.size() - 1).timestamp;
    }

    @SuppressWarnings("unchecked")
    private List<KlineData> getKline(String key) {
        Object value = get(key);
        return value instanceof List ? (List<KlineData>) value : null;
    }

    /** Moving averages ma1..ma7 and the Bollinger bands with the user's parameters. */
    static void computeIndicators(List<KlineData> list) {
        AlgorithmDetailBean.MaBean ma = AlgorithmManager.getInstance().getMaBean();
        int[] periods = {
                value(ma.getMa1()), value(ma.getMa2()), value(ma.getMa3()), value(ma.getMa4()),
                value(ma.getMa5()), value(ma.getMa6()), value(ma.getMa7())};
        AlgorithmDetailBean.BollBean boll = AlgorithmManager.getInstance().getBollBean();
        int n = boll.getN() > 0 ? boll.getN() : 20;
        int k = boll.getK() > 0 ? boll.getK() : 2;
        for (int i = 0; i < list.size(); i++) {
            KlineData d = list.get(i);
            d.ma1 = average(list, i, periods[0]);
            d.ma2 = average(list, i, periods[1]);
            d.ma3 = average(list, i, periods[2]);
            d.ma4 = average(list, i, periods[3]);
            d.ma5 = average(list, i, periods[4]);
            d.ma6 = average(list, i, periods[5]);
            d.ma7 = average(list, i, periods[6]);
            d.md = average(list, i, n);
            if (d.md == null) {
                d.ub = null;
                d.lb = null;
            } else {
                double sum = 0;
                for (int j = i - n + 1; j <= i; j++) {
                    double diff = list.get(j).close - d.md;
                    sum += diff * diff;
                }
                double sd = Math.sqrt(sum / n);
                d.ub = d.md + k * sd;
                d.lb = d.md - k * sd;
            }
        }
    }

    private static int value(AlgorithmDetailBean.ADIBean bean) {
        return bean == null ? 0 : bean.getValue();
    }

    /** The mean close of the n candles ending at index i; null when fewer precede it. */
    private static Double average(List<KlineData> list, int i, int n) {
        if (n <= 0 || i + 1 < n) {
            return null;
        }
        double sum = 0;
        for (int j = i - n + 1; j <= i; j++) {
            sum += list.get(j).close;
        }
        return sum / n;
    }
}

package com.sollenex.android.stockchart.algorithm.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean.ADIBean;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean.BaseBean;
import com.sollenex.gear.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The chart indicators' parameters in use, and the copy kept per user for the next start.
 */
public class AlgorithmManager {

    private static final String PREFS = "algorithm_detail";

    private static final AlgorithmManager INSTANCE = new AlgorithmManager();

    private volatile AlgorithmDetailBean current;

    private static final AlgorithmDetailBean DEFAULTS = buildDefault();
    private static final int PRELOAD_THRESHOLD = 20;
    private volatile int visibleStart;
    private volatile int visibleEnd;

    private AlgorithmManager() {
    }

    public static AlgorithmManager getInstance() {
        return INSTANCE;
    }

    /**
     * The parameters in a server answer; null when it holds none or can't be read.
     */
    public AlgorithmDetailBean parse(JsonObject json) {
        if (json == null || json.size() == 0) {
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(json, AlgorithmDetailBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public AlgorithmDetailBean parseAlgorithmDetail(JsonObject json) {
        return parse(json);
    }

    /**
     * The parameters kept for this user, or null when none are.
     */
    public AlgorithmDetailBean loadCached(Context context, String uid) {
        String json = prefs(context).getString(uid, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonProvider.getGson().fromJson(json, AlgorithmDetailBean.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public AlgorithmDetailBean getLocalAlgorithmDetail(Context context, String uid) {
        return loadCached(context, uid);
    }

    /**
     * Indicator by indicator, the copy changed last; where one side has none, the other's.
     */
    public AlgorithmDetailBean merge(AlgorithmDetailBean local, AlgorithmDetailBean server) {
        if (local == null || server == null) {
            return local == null ? server : local;
        }
        AlgorithmDetailBean merged = new AlgorithmDetailBean();
        merged.setMaBean(later(local.getMaBean(), server.getMaBean()));
        merged.setBollBean(later(local.getBollBean(), server.getBollBean()));
        merged.setBiasBean(later(local.getBiasBean(), server.getBiasBean()));
        merged.setCciBean(later(local.getCciBean(), server.getCciBean()));
        merged.setKdjBean(later(local.getKdjBean(), server.getKdjBean()));
        merged.setPsyBean(later(local.getPsyBean(), server.getPsyBean()));
        merged.setRsiBean(later(local.getRsiBean(), server.getRsiBean()));
        merged.setWrBean(later(local.getWrBean(), server.getWrBean()));
        merged.setMacdBean(later(local.getMacdBean(), server.getMacdBean()));
        merged.setVolumeBean(later(local.getVolumeBean(), server.getVolumeBean()));
        merged.setAmountBean(later(local.getAmountBean(), server.getAmountBean()));
        return merged;
    }

    public AlgorithmDetailBean mergeAlgorithmDetail(AlgorithmDetailBean local, AlgorithmDetailBean server) {
        return merge(local, server);
    }

    private static <T extends BaseBean> T later(T local, T server) {
        if (local == null || server == null) {
            return local == null ? server : local;
        }
        return local.getUpdate_time() > server.getUpdate_time() ? local : server;
    }

    /**
     * Puts the parameters in use and keeps them for the signed-in user.
     */
    public void apply(AlgorithmDetailBean bean) {
        current = bean;
        Context context = AppEngine.getInstance().getAppContext();
        prefs(context).edit()
                .putString(String.valueOf(AccountManager.getInstance().getUid()), GsonProvider.getGson().toJson(bean))
                .apply();
    }

    public void saveAlgorithmDetail(AlgorithmDetailBean bean) {
        apply(bean);
    }

    /**
     * Puts the usual parameters in use (MA 5/10/20/30/60/120/250, BOLL 20/2, MACD 12/26/9 and so
     * on), unchanged since 0, so that any server or saved copy wins over them.
     */
    public void applyDefault() {
        apply(buildDefault());
    }

    private static AlgorithmDetailBean buildDefault() {
        AlgorithmDetailBean bean = new AlgorithmDetailBean();
        bean.setMaBean(fill(new AlgorithmDetailBean.MaBean(), "ma", "ma1", 5, "ma2", 10, "ma3", 20, "ma4", 30, "ma5", 60, "ma6", 120, "ma7", 250));
        bean.setBollBean(fill(new AlgorithmDetailBean.BollBean(), "boll", "n", 20, "k", 2));
        bean.setBiasBean(fill(new AlgorithmDetailBean.BiasBean(), "bias", "b1", 6, "b2", 12, "b3", 24));
        bean.setCciBean(fill(new AlgorithmDetailBean.CciBean(), "cci", "ccin", 14));
        bean.setKdjBean(fill(new AlgorithmDetailBean.KdjBean(), "kdj", "n", 9, "m1", 3, "m2", 3));
        bean.setPsyBean(fill(new AlgorithmDetailBean.PsyBean(), "psy", "psy", 12, "psyMa", 6));
        bean.setRsiBean(fill(new AlgorithmDetailBean.RsiBean(), "rsi", "rsis", 6, "rsil", 12, "rsim", 24));
        bean.setWrBean(fill(new AlgorithmDetailBean.WrBean(), "wr", "wrs", 10, "wrl", 6));
        bean.setMacdBean(fill(new AlgorithmDetailBean.MacdBean(), "macd", "s", 12, "l", 26, "m", 9));
        bean.setVolumeBean(fill(new AlgorithmDetailBean.VolumeBean(), "volume", "v1", 5, "v2", 10));
        bean.setAmountBean(fill(new AlgorithmDetailBean.AmountBean(), "amount", "a1", 5, "a2", 10));
        return bean;
    }

    /** The parameters in use; the usual ones until parameters are applied. */
    public AlgorithmDetailBean getDetail() {
        AlgorithmDetailBean bean = current;
        return bean != null ? bean : DEFAULTS;
    }

    /** How many indicator panes the K-line stacks under its main chart (1 to 3; 1 unless chosen). */
    public int getSelectedAux(Context context) {
        return prefs(context).getInt("selected_aux", 1);
    }

    public void setSelectedAux(Context context, int aux) {
        prefs(context).edit().putInt("selected_aux", aux).apply();
    }

    /** The moving averages in use; the usual ones until parameters are applied. */
    public AlgorithmDetailBean.MaBean getMaBean() {
        AlgorithmDetailBean bean = current;
        return bean != null && bean.getMaBean() != null ? bean.getMaBean() : DEFAULTS.getMaBean();
    }

    /** The Bollinger parameters in use; 20/2 until parameters are applied. */
    public AlgorithmDetailBean.BollBean getBollBean() {
        AlgorithmDetailBean bean = current;
        return bean != null && bean.getBollBean() != null ? bean.getBollBean() : DEFAULTS.getBollBean();
    }

    /** The candles a K-line chart shows, start to end, as the quick indicators read them. */
    public void updateVisibleRange(int start, int end) {
        visibleStart = start;
        visibleEnd = end;
    }

    public int getVisibleStart() {
        return visibleStart;
    }

    public int getVisibleEnd() {
        return visibleEnd;
    }

    /** How many candles beyond half a window from the oldest one a chart loads older data. */
    public int getPreloadThreshold() {
        return PRELOAD_THRESHOLD;
    }

    private static <T extends BaseBean> T fill(T bean, String type, Object... namesAndValues) {
        List<ADIBean> list = new ArrayList<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            list.add(new ADIBean((String) namesAndValues[i], (Integer) namesAndValues[i + 1], 1));
        }
        bean.setType(type);
        bean.setList(list);
        return bean;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

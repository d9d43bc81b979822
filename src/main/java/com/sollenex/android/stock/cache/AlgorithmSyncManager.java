/*
 * Keeps chart indicator parameters in step between the device and the server for the current
 * account. syncAlgorithms fetches the server copy, and when both a server copy and a local copy
 * exist it merges them through AlgorithmManager, saves the result locally and uploads each
 * indicator group whose update time differs from the server's. uploadChangedAlgorithms runs the
 * same diff-and-upload path on two beans the caller already holds. collectChangedData walks a
 * fixed set of eleven indicator groups, and buildChangedData turns each changed group into one
 * AlgorithmData upload record.
 */
package com.sollenex.android.stock.cache;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.stock.model.AlgorithmData;
import com.sollenex.android.stockchart.algorithm.manager.AlgorithmManager;
import com.sollenex.android.stockchart.model.AlgorithmDetailBean;
import com.sollenex.gear.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 指标同步管理器
 */
public class AlgorithmSyncManager {

    /**
     * Must be volatile for the double-checked locking below, so that another thread never sees a
     * partly constructed instance.
     */
    private static volatile AlgorithmSyncManager instance;

    // 单例模式
    private AlgorithmSyncManager() {
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check inside the
     * lock stops two threads that both saw null from each creating an instance.
     */
    public static AlgorithmSyncManager getInstance() {
        if (instance == null) {
            synchronized (AlgorithmSyncManager.class) {
                if (instance == null) {
                    instance = new AlgorithmSyncManager();
                }
            }
        }
        return instance;
    }

    /**
     * 同步本地与服务端指标参数
     */
    public void syncAlgorithms() {
        // The request is asynchronous, so merging and uploading happen only in onResponse. Errors
        // are ignored, so a failed fetch leaves the local parameters untouched and uploads
        // nothing.
        ApiManager.getHttpClient().getAlgorithmSettings(AccountManager.getInstance().getUid() + ""
                , new HttpCallback<JsonObject>() {
                    @Override
                    public void onErrorResponse(SNBFClientException e) {
                    }

                    @Override
                    public void onResponse(JsonObject jsonObject) {
                        // 获取服务端指标参数
                        AlgorithmDetailBean serverBean = AlgorithmManager.getInstance()
                                .parseAlgorithmDetail(jsonObject);
                        // 获取本地指标参数
                        String uid = String.valueOf(AccountManager.getInstance().getUid());
                        AlgorithmDetailBean localBean = AlgorithmManager.getInstance().getLocalAlgorithmDetail(AppEngine.getInstance().getContext(),uid);
                        // If the server copy did not parse, nothing is saved or uploaded. If only
                        // the local copy is missing, the server copy is saved as it is and nothing
                        // is uploaded. A merge happens only when both copies exist.
                        if (serverBean == null || localBean == null) {
                            if (serverBean != null) {
                                AlgorithmManager.getInstance().saveAlgorithmDetail(serverBean);
                            }
                            return;
                        }
                        // 本地参数和服务端合并
                        AlgorithmDetailBean newBean = AlgorithmManager.getInstance()
                                .mergeAlgorithmDetail(localBean, serverBean);
                        // 保存合并后的参数
                        AlgorithmManager.getInstance().saveAlgorithmDetail(newBean);

                        // 对比刷新后的参数和刷新前的参数，有改动则同步到服务器
                        List<AlgorithmData> list = collectChangedData(newBean, serverBean);
                        uploadAlgorithmData(list);
                    }
                });
    }

    /**
     * 同步本地与服务器参数
     */
    public void uploadChangedAlgorithms(AlgorithmDetailBean curBean
            , AlgorithmDetailBean lastBean) {
        // With no current bean there is nothing to compare. lastBean is not checked here but is
        // dereferenced in collectChangedData, so callers must pass a non-null one.
        if (curBean == null) {
            return;
        }
        // 将指标参数转成AlgorithmData对象数组
        List<AlgorithmData> list = collectChangedData(curBean, lastBean);
        // Skips the request when no group changed.
        if (list != null && list.size() > 0) {
            uploadAlgorithmData(list);
        }

    }


    /**
     * 收集修改的AlgorithmData对象
     */
    private List<AlgorithmData> collectChangedData(AlgorithmDetailBean curBean
            , AlgorithmDetailBean lastBean) {
        // Each group is compared pair by pair in a fixed order, and groups that yield null are
        // left out. For example, if only KDJ and MACD changed, the result is [kdj, macd]. Both
        // beans and every group getter must be non-null.
        List<AlgorithmData> list = new ArrayList<>();
        AlgorithmData ma = buildChangedData(curBean.getMaBean(),
                lastBean.getMaBean());
        if (ma != null) {
            list.add(ma);
        }
        AlgorithmData boll = buildChangedData(curBean.getBollBean(),
                lastBean.getBollBean());
        if (boll != null) {
            list.add(boll);
        }
        AlgorithmData bias = buildChangedData(curBean.getBiasBean(),
                lastBean.getBiasBean());
        if (bias != null) {
            list.add(bias);
        }
        AlgorithmData cci = buildChangedData(curBean.getCciBean(),
                lastBean.getCciBean());
        if (cci != null) {
            list.add(cci);
        }
        AlgorithmData kdj = buildChangedData(curBean.getKdjBean(),
                lastBean.getKdjBean());
        if (kdj != null) {
            list.add(kdj);
        }
        AlgorithmData psy = buildChangedData(curBean.getPsyBean(),
                lastBean.getPsyBean());
        if (psy != null) {
            list.add(psy);
        }
        AlgorithmData rsi = buildChangedData(curBean.getRsiBean(),
                lastBean.getRsiBean());
        if (rsi != null) {
            list.add(rsi);
        }
        AlgorithmData wr = buildChangedData(curBean.getWrBean(),
                lastBean.getWrBean());
        if (wr != null) {
            list.add(wr);
        }
        AlgorithmData macd = buildChangedData(curBean.getMacdBean(),
                lastBean.getMacdBean());
        if (macd != null) {
            list.add(macd);
        }
        AlgorithmData volume = buildChangedData(curBean.getVolumeBean(),
                lastBean.getVolumeBean());
        if (volume != null) {
            list.add(volume);
        }
        AlgorithmData amount = buildChangedData(curBean.getAmountBean(),
                lastBean.getAmountBean());
        if (amount != null) {
            list.add(amount);
        }
        return list;
    }

    /**
     * 将变更的指标参数同步到服务器
     */
    private void uploadAlgorithmData(List<AlgorithmData> list) {
        // Failures are only logged and a successful response is ignored, so there is no retry and
        // no local state changes after upload.
        ApiManager.getHttpClient().updateAlgorithmSettings(AccountManager.getInstance().getUid() + ""
                , list
                , new HttpCallback<JsonObject>() {
                    @Override
                    public void onErrorResponse(SNBFClientException exception) {
                        Logger.error(exception);
                    }

                    @Override
                    public void onResponse(JsonObject result) {
                    }

                });

    }

    /**
     * 根据指标对象构建AlgorithmData对象
     */
    private AlgorithmData buildChangedData(
            AlgorithmDetailBean.BaseBean curItem
            , AlgorithmDetailBean.BaseBean lastItem) {
        // A group is skipped when it was never stamped (update time 0), has no type, or has the
        // same update time as the other side. Equal timestamps therefore count as unchanged even
        // if the values differ. For example, times 1700 and 1700 give null, while 1800 against
        // 1700 builds a record.
        if (curItem.getUpdate_time() == 0 || TextUtils.isEmpty(curItem.getType())
                || curItem.getUpdate_time() == lastItem.getUpdate_time()) {
            return null;
        }
        AlgorithmData algorithmData = new AlgorithmData();
        algorithmData.setUpdate_time(curItem.getUpdate_time());
        algorithmData.setType(curItem.getType());
        List<AlgorithmData.SettingsBean> list = new ArrayList<>();
        AlgorithmData.SettingsBean bean;

        // Each entry in the group becomes one SettingsBean carrying its name, value and on/off
        // flag. getList() must not return null.
        for (AlgorithmDetailBean.ADIBean node : curItem.getList()) {
            bean = new AlgorithmData.SettingsBean();
            bean.setName(node.getName());
            bean.setValue(node.getValue());
            bean.setOn_off(node.getOnOff());
            list.add(bean);
        }
        algorithmData.setSettings(list);
        return algorithmData;
    }

}

/*
 * Takes the first ad status (mark 2) out of a status list and saves it as JSON in
 * SharedPreferences. It also saves the id of the nearest earlier status whose mark is not 3, as an
 * anchor. The saved ad is later inserted back after that anchor, or at index 3. insertAd runs the
 * whole flow: find, consume, then reinsert. The stored ad and anchor last across calls until
 * clearAdCache wipes them.
 */
package com.sollenex.android.status.action;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.community.model.Status;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;

import java.util.ArrayList;

/**
 * 缓存从时间线中移除的广告 status，并在之后的列表中重新插入
 */

public class AdStatusCache {
    private static final String STORE = "STATUS_AD_CACHE_STORE";
    private static final String KEY = "STATUS_AD_CACHE_KEY";
    private static final String KEY_PRE_POSITION = "STATUS_AD_CACHE_PRE_POSITION_KEY";

    /**
     * Any exception is logged and swallowed, so the list stays in whatever state it was in when
     * the failure happened.
     */
    public static void insertAd(Context context, ArrayList<Status> statusList) {
        try {
            if (statusList == null || statusList.size() == 0) {
                return;
            }
            // Because removal happens before insertSavedAd, a freshly marked ad is saved and then
            // put back into the same list at its anchor or at index 3.
            int index = findMarkedAdIndex(statusList);
            if (index != -1) {
                consumeAdAt(context, statusList, index);
            }
            insertSavedAd(context, statusList);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }



    /**
     * The anchor is looked up among the items before index, so it must be saved before the ad is
     * removed from the list.
     */
    public static void consumeAdAt(Context context,ArrayList<Status> statusList,int index) {
        Status status =statusList.get(index);
        savePrePosition(context, statusList, index);
        saveAdStatus(context, status);
        statusList.remove(index);
    }

    /**
     * Both an anchor id and a cached ad are needed. -1 is the default when no anchor was stored,
     * and the empty default string parses to null.
     */
    public static void insertSavedAd(Context context,ArrayList<Status> statusList) {
        long preAdStatusId = getPrePositionId(context);
        Status adStatus = getAdStatus(context);
        if (preAdStatusId == -1 || adStatus == null) {
            return;
        }
        Logger.d("preAdStatusId=" + preAdStatusId);
        Logger.d("adStatus=" + adStatus.getStatusId());
        // With the switch off, the ad goes directly after the anchor status. If the anchor is not
        // in the list, or the switch is on, the ad goes to index 3, or to the end of a shorter
        // list (a two-item list gets it at index 2).
        if (!AppPreferences.getStatusAdSwitch(false)) {//插入在特定的位置
            for (int i = 0; i < statusList.size(); i++) {
                Status status = statusList.get(i);
                Logger.d("status.getStatusId()=" + status.getStatusId());
                Logger.d("status.getScreenName()=" + status.getScreenName());
                if (status.getStatusId() == preAdStatusId) {
                    statusList.add(i + 1, adStatus);
                    return;
                }
            }
        }
        //插入在索引 3 处（不超过列表长度）
        statusList.add(Math.min(statusList.size(),3), adStatus);
    }

    /**
     * Clears both the anchor and the ad, so insertSavedAd does nothing until a new ad is consumed.
     */
    public static void clearAdCache(Context context) {
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * Scans backwards from i-1 and skips mark-3 items. If none qualifies (i is 0, or all earlier
     * items have mark 3), nothing is written and any older anchor is kept.
     */
    public static void savePrePosition(Context context, ArrayList<Status> statusList, int i) {
        for (int j = i - 1; j >= 0; j--) {
            Status status = statusList.get(j);
            if (status.getMark() != 3) {
                context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit()
                        .putLong(KEY_PRE_POSITION, status.getStatusId())
                        .commit();
                return;
            }
        }
    }

    public static long getPrePositionId(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getLong(KEY_PRE_POSITION, -1);
    }

    /**
     * Overwrites the previous entry, so only one ad is held at a time.
     */
    public static void saveAdStatus(Context context, Status status) {
        String statusStr = GsonProvider.getGson().toJson(status);
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit()
                .putString(KEY, statusStr)
                .commit();
    }

    public static Status getAdStatus(Context context) {
        String statusStr = context.getSharedPreferences(STORE, Context.MODE_PRIVATE).getString(KEY, "");
        return GsonProvider.getGson().fromJson(statusStr, new TypeToken<Status>() {
        }.getType());
    }

    /**
     * Only the first mark-2 status is found, so later ones stay in the list.
     */
    public static int findMarkedAdIndex(ArrayList<Status> statusList) {
        for (int i = 0; i < statusList.size(); i++) {
            Status status = statusList.get(i);
            if (status.getMark() == 2) {
                return i;
            }
        }
        return -1;
    }
}

/*
 * Fetches a simulated account's holdings and its transaction history over HTTP and passes the
 * results to a holding view. Both requests use the id of the account held in the account field,
 * which onAccountSelected can replace at any time. Both post the same QUERY_COMPLETE_HISTORY_LIST
 * event on the default EventBus whether they succeed or fail. A history response is regrouped into
 * a SimulateRecordResult keyed by month labels. When no month keyword was given, the month list is
 * rebuilt as an unbroken run from the latest traded month back to the account's opening month.
 */
package com.sollenex.android.trade.live;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.util.DateUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.contract.SimulateHoldingContract.SimulateHoldingPresenter;
import com.sollenex.android.trade.contract.SimulateHoldingContract.SimulateHoldingView;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.SimulateMarket;
import com.sollenex.android.trade.model.SimulateMarketPosition;
import com.sollenex.android.trade.model.SimulateRecordResult;
import com.sollenex.android.trade.model.SimulateTransaction;
import com.sollenex.temp.BaseFragment;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 交易记录
 */
public class HistoryPresenter implements SimulateHoldingPresenter {

    /**
     * Also cast to BaseFragment when each ClientCallback is built, so the view passed in must be a
     * BaseFragment or the cast throws ClassCastException.
     */
    private SimulateHoldingView view;

    /**
     * May be null or have an empty id; hasAccount checks this before any request is made.
     */
    private SimulateAccount account;


    public HistoryPresenter(SimulateHoldingView view, SimulateAccount account) {
        this.view = view;
        this.account = account;
    }


    @Override public void start() {

    }


    @Override public void stop() {

    }


    @Override public void onAccountSelected(SimulateAccount account) {
        this.account = account;
    }


    /**
     * True only when an account is set and its id is non-empty, because both requests send that
     * id.
     */
    private boolean hasAccount() {
        return !(account == null || TextUtils.isEmpty(account.getAid()));
    }


    @Override public void refreshPositions() {
        if (!hasAccount()) {
            return;
        }
        ApiManager.getHttpClient().fetchPositions(account.getAid(), true, new
                ClientCallback<List<SimulateMarketPosition>>((BaseFragment) view) {
                    @Override
                    public void onFailure(SNBFClientException exception) {
                        Logger.INSTANCE.error("queryPositionList error:" + exception.getMessage());
                        EventBus.getDefault().post("QUERY_COMPLETE_HISTORY_LIST");
                        ToastUtils.showErrorToast(exception, true);
                        view.setLoading(false);
                    }

                    @Override public void onSuccess(List<SimulateMarketPosition> marketPositions) {
                        EventBus.getDefault().post("QUERY_COMPLETE_HISTORY_LIST");
                        // The completion event has already been posted above, so a null list only
                        // skips the display step.
                        if (marketPositions == null) {
                            return;
                        }
                        if (marketPositions != null) {
                            SimulateMarketPosition position = null;
                            // Only the first position whose market equals SimulateMarket.ALL is
                            // used; if none matches, nothing is shown.
                            for (SimulateMarketPosition p : marketPositions) {
                                if (SimulateMarket.ALL.equals(p.getMarket())) {
                                    position = p;
                                    break;
                                }
                            }
                            view.setLoading(true);
                            if (position != null && position.getList() != null) {
                                // The raw cast requires getList to return an ArrayList at runtime,
                                // or it throws ClassCastException.
                                view.showPositions((ArrayList) position.getList());
                            }
                        }
                    }
                });
    }


    @Override public void onSearchKeyword(final String keyword) {
        if (!hasAccount()) {
            // With no account the view gets a null result and the unchanged keyword, and no
            // request is sent.
            view.showRecordResult(null, keyword);
            view.setLoading(false);
            return;
        }

        String cur = keyword;
        // The keyword arrives as a "yyyy年MM月" label and is sent as "yyyy-MM"; a null or empty
        // keyword is sent as it is.
        if (!TextUtils.isEmpty(cur)) {
            cur = DateUtils.convertFormat(cur, "yyyy年MM月", "yyyy-MM");
        }
        ApiManager.peekInstance();
        ApiManager.getHttpClient().fetchTransactionHistory(account.getAid(), cur,
                new ClientCallback<JsonObject>((BaseFragment) view) {
                    @Override public void onSuccess(JsonObject json) {
                        EventBus.getDefault().post("QUERY_COMPLETE_HISTORY_LIST");
                        if (json == null) {
                            return;
                        }
                        // The original label keyword is passed on, not the converted one, so the
                        // view gets back the value it sent.
                        parseRecords(json, keyword);
                    }

                    @Override public void onFailure(SNBFClientException exception) {
                        EventBus.getDefault().post("QUERY_COMPLETE_HISTORY_LIST");
                        ToastUtils.showErrorToast(exception, true);
                        view.setLoading(false);
                    }
                });
    }

    private void parseRecords(JsonObject json, String keyword) {
        // May be null or empty, in which case the month filling below is skipped.
        String openDate = JsonUtils.getString(json, "open_date");//开户时间

        SimulateRecordResult result = new SimulateRecordResult();
        result.setOpenDate(openDate);

        //数据
        JsonObject infoObj = json.get("data_info").getAsJsonObject();
        Set<Entry<String, JsonElement>> set = infoObj.entrySet();//交易数据

        // Each key of data_info is a month in "yyyy-MM" form and each value is a JSON array of
        // transactions; entries with empty keys are skipped.
        for (Entry<String, JsonElement> entry : set) {
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            // dateList keeps the raw "yyyy-MM" key because fillMonths strips the dash and parses
            // it as a number. transactionMap is keyed by the converted "yyyy年MM月" label.
            result.getDateList().add(entry.getKey());
            List<SimulateTransaction> transactionList = GsonProvider.INSTANCE.getGson().fromJson(
                    entry.getValue(), new TypeToken<ArrayList<SimulateTransaction>>() {}.getType());
            result.getTransactionMap().put(DateUtils.convertFormat(entry.getKey(), "yyyy-MM", "yyyy年MM月"), transactionList);
        }

        // Filling happens only for an unfiltered query with a known opening date; a keyword search
        // keeps just the months the server returned.
        if (!TextUtils.isEmpty(result.getOpenDate()) && TextUtils.isEmpty(keyword)) {
            fillMonths(result.getOpenDate(), result.getDateList());
        }
        view.setLoading(true);
        view.showRecordResult(result, keyword);
    }


    /**
     * Replaces dates with every month label from the latest traded month down to the opening
     * month, both included, newest first and in "yyyy年MM月" form.
     */
    private void fillMonths(String openDate, List<String> dates) {
        //处理日期数据
        int max = 0;
        for (String str : dates) {//获取最晚的交易日期
            // "yyyy-MM" becomes the number yyyyMM; a key in any other form throws
            // NumberFormatException, which is not caught here.
            int newTime = Integer.parseInt(str.replace("-", ""));
            if (newTime > max) {
                max = newTime;
            }
        }

        int min = 0;
        try {
            // A parse failure is logged and leaves min at 0.
            min = Integer.parseInt(openDate.replace("-", ""));  //开户时间
        } catch (Exception ex) {
            Logger.INSTANCE.logException(ex);
        }

        // With no traded months or an unreadable opening date, dates is returned untouched,
        // because the clear below has not run yet.
        if (min == 0 || max == 0) {
            return;
        }

        // Splits yyyyMM into year and month by integer division and remainder.
        int minYear = min / 100;
        int maxYear = max / 100;

        int maxMonth = max % 100;  //最大月份
        int minMonth = min % 100;  //最小月份

        dates.clear();
        // Walks back one month per pass while the yyyyMM value is still at or after the opening
        // month. For example, opening Y-11 and latest (Y+1)-02 give (Y+1)-02, (Y+1)-01, Y-12,
        // Y-11. An opening month later than the latest month leaves dates empty.
        while (maxYear * 100 + maxMonth >= minYear * 100 + minMonth) {
            // 组装日期
            String date = maxMonth >= 10 ? String.format("%1$d-%2$d", maxYear, maxMonth) : String.format(
                    "%1$d-0%2$d", maxYear, maxMonth);
            // The month is zero-padded before conversion so the "yyyy-MM" pattern matches.
            dates.add(DateUtils.convertFormat(date, "yyyy-MM", "yyyy年MM月"));
            maxMonth--;
            // Stepping back from January goes to December of the previous year.
            if (maxMonth == 0) {
                maxMonth = 12;
                maxYear--;
            }
        }
    }

}

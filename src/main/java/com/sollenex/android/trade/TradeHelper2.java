package com.sollenex.android.trade;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.RxEventBus;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.TradeAccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's trade accounts: the broker accounts and the simulated ones, kept in preferences, and
 * the account the user trades with now. An account is found by its aid or its tid.
 */
public class TradeHelper2 {

    private static final String PREFS = "trade_accounts";
    private static final String KEY_ACCOUNTS = "broker_accounts";
    private static final String KEY_SIMULATE = "simulate_accounts";
    private static final String KEY_CURRENT_AID = "current_aid";
    private static final String KEY_SELECTED_TID = "selected_tid_";

    private TradeHelper2() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        return prefs(AppEngine.getInstance().getAppContext());
    }

    /** A copy of the stored broker accounts, in their stored order. */
    public static synchronized ArrayList<TradeAccount> getTradeAccounts() {
        String json = prefs().getString(KEY_ACCOUNTS, null);
        ArrayList<TradeAccount> accounts = null;
        if (!TextUtils.isEmpty(json)) {
            accounts = GsonProvider.getGson().fromJson(json, new TypeToken<ArrayList<TradeAccount>>() {
            }.getType());
        }
        return accounts == null ? new ArrayList<TradeAccount>() : accounts;
    }

    public static List<TradeAccount> getAccounts() {
        return getTradeAccounts();
    }

    private static synchronized void saveTradeAccounts(List<TradeAccount> accounts) {
        prefs().edit().putString(KEY_ACCOUNTS, GsonProvider.getGson().toJson(accounts)).apply();
        RxEventBus.tradeAccountCountSubject.onNext(accounts.size());
    }

    /** The stored account whose aid or tid is the given id; null for none. */
    public static TradeAccount getTradeAccount(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (TradeAccount account : getTradeAccounts()) {
            if (id.equals(account.getAid()) || id.equals(account.getTid())) {
                return account;
            }
        }
        return null;
    }

    public static TradeAccount findTradeAccount(String aid) {
        return getTradeAccount(aid);
    }

    public static TradeAccount getAccountById(String id) {
        return getTradeAccount(id);
    }

    /** Stores the account, in the place of the one with its aid, else at the end. */
    public static synchronized void applyTradeAccount(TradeAccount account) {
        if (account == null || TextUtils.isEmpty(account.getAid())) {
            return;
        }
        ArrayList<TradeAccount> accounts = getTradeAccounts();
        replaceOrAdd(accounts, account);
        saveTradeAccounts(accounts);
    }

    /** Puts the account into the caller's list (in the place of the one with its aid) and stores it. */
    public static synchronized void updateAccounts(List<TradeAccount> accounts, TradeAccount account) {
        if (accounts != null) {
            replaceOrAdd(accounts, account);
        }
        applyTradeAccount(account);
    }

    private static void replaceOrAdd(List<TradeAccount> accounts, TradeAccount account) {
        for (int i = 0; i < accounts.size(); i++) {
            if (TextUtils.equals(accounts.get(i).getAid(), account.getAid())) {
                accounts.set(i, account);
                return;
            }
        }
        accounts.add(account);
    }

    public static void moveToFirst(List<TradeAccount> accounts, TradeAccount account) {
        if (accounts.remove(account)) {
            accounts.add(0, account);
        }
    }

    /** Makes the account the one the user trades with now, storing it first. */
    public static void saveCurrentAccount(TradeAccount account) {
        if (account == null) {
            prefs().edit().remove(KEY_CURRENT_AID).apply();
            return;
        }
        applyTradeAccount(account);
        prefs().edit().putString(KEY_CURRENT_AID, account.getAid()).apply();
    }

    /** The current account's aid: the one saved while it is still stored, else the first account's, else "". */
    public static String getDefaultAccountId() {
        TradeAccount current = currentAccount();
        return current == null ? "" : current.getAid();
    }

    public static String getCurrentAid() {
        return getDefaultAccountId();
    }

    public static String getCurrentTid() {
        TradeAccount current = currentAccount();
        return current == null ? "" : current.getTid();
    }

    /** The current account's broker (its tid). */
    public static String getCurrentBroker() {
        return getCurrentTid();
    }

    private static TradeAccount currentAccount() {
        TradeAccount saved = getTradeAccount(prefs().getString(KEY_CURRENT_AID, null));
        if (saved != null) {
            return saved;
        }
        List<TradeAccount> accounts = getTradeAccounts();
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    /** The stored account as JSON; throws when no account has that id. */
    public static String getTradeAccountJson(String id) {
        TradeAccount account = getTradeAccount(id);
        if (account == null) {
            throw new IllegalArgumentException("No trade account " + id);
        }
        return GsonProvider.getGson().toJson(account);
    }

    public static TradeAccount parseTradeAccount(JsonObject json) {
        return json == null ? null : GsonProvider.getGson().fromJson(json, TradeAccount.class);
    }

    public static void saveSimulateAccounts(List<SimulateAccount> accounts) {
        prefs().edit().putString(KEY_SIMULATE, GsonProvider.getGson().toJson(
                accounts == null ? new ArrayList<SimulateAccount>() : accounts)).apply();
    }

    /** Remembers, for the user, the broker (tid) chosen last. */
    public static void saveSelectedTrader(long uid, String tid, Context context) {
        prefs(context).edit().putString(KEY_SELECTED_TID + uid, tid).apply();
    }
}

package com.sollenex.android.trade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.RxEventBus;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.trade.model.SimulateAccount;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.js.H5Event;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.stock.StockQuote;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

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
    /** The broker sign-in page, where the user binds and signs in to securities accounts. */
    private static final String BROKER_PAGE = "/broker/config";
    private static final String ARG_DIRECTION = "arg_direction";
    private static final String EXTRA_SYMBOL = "extra_symbol";
    private static final String EXTRA_STOCK_TYPE = "extra_stock_type";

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

    public static void saveAccountSelection(long uid, String tid, Context context) {
        saveSelectedTrader(uid, tid, context);
    }

    /** Remembers the broker the user chose on the stock page; a user id that isn't a number is user 0. */
    public static void bindTradeAccount(String userId, String tid, Context context) {
        long uid = 0;
        try {
            uid = Long.parseLong(userId);
        } catch (NumberFormatException ignored) {
        }
        saveSelectedTrader(uid, tid, context);
    }

    private static String getSelectedTrader() {
        return prefs().getString(KEY_SELECTED_TID + AccountManager.getInstance().getUid(), null);
    }

    /** Stock Connect issue types: through Shanghai ("2"), Shenzhen ("4") or either ("5"). */
    public static boolean isHkConnect(String issueType) {
        return "2".equals(issueType) || "4".equals(issueType) || "5".equals(issueType);
    }

    /** A stock of the Hong Kong market, which a mainland account trades through Stock Connect. */
    public static boolean isHkConnect(StockQuote.Market market) {
        return market != null && "HK".equalsIgnoreCase(market.region);
    }

    /** The trade info of a stock whose info the server hasn't given: its quote, no brokers, no order types. */
    public static TradableStockInfo toTradableStockInfo(StockQuote quote) {
        TradableStockInfo info = new TradableStockInfo();
        info.setStock(quote);
        TradableStockInfo.Trade trade = new TradableStockInfo.Trade();
        trade.setBrokerList(new ArrayList<String>());
        trade.setOtypeList(new ArrayList<String>());
        info.setTrade(trade);
        return info;
    }

    /** The server's trade info, completed with the quote where it lacks the stock or the rules. */
    public static TradableStockInfo mergeStockInfo(TradableStockInfo info, StockQuote quote) {
        if (info == null) {
            return toTradableStockInfo(quote);
        }
        if (info.getStock() == null) {
            info.setStock(quote);
        }
        if (info.getTrade() == null) {
            info.setTrade(toTradableStockInfo(quote).getTrade());
        } else {
            if (info.getTrade().getBrokerList() == null) {
                info.getTrade().setBrokerList(new ArrayList<String>());
            }
            if (info.getTrade().getOtypeList() == null) {
                info.getTrade().setOtypeList(new ArrayList<String>());
            }
        }
        return info;
    }

    /** The ids (aid or tid) of the brokers that trade the stock; empty when it names none. */
    public static List<String> getAccountIds(TradableStockInfo info) {
        List<String> ids = info == null || info.getTrade() == null ? null : info.getTrade().getBrokerList();
        return ids == null ? new ArrayList<String>() : new ArrayList<>(ids);
    }

    /** The stored accounts that the ids (aids or tids) name, in stored order. */
    public static ArrayList<TradeAccount> buildAccountList(List<String> ids) {
        ArrayList<TradeAccount> accounts = new ArrayList<>();
        if (ids == null) {
            return accounts;
        }
        for (TradeAccount account : getTradeAccounts()) {
            if (ids.contains(account.getAid()) || ids.contains(account.getTid())) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    public static ArrayList<TradeAccount> getAccountsByAids(List<String> aids) {
        return buildAccountList(aids);
    }

    /**
     * The account to trade with among those the ids name: the broker the user chose last, else
     * the current account, else the first; null when the ids name no stored account.
     */
    public static TradeAccount selectDefaultAccount(List<String> ids) {
        List<TradeAccount> accounts = buildAccountList(ids);
        if (accounts.isEmpty()) {
            return null;
        }
        String selectedTid = getSelectedTrader();
        for (TradeAccount account : accounts) {
            if (selectedTid != null && selectedTid.equals(account.getTid())) {
                return account;
            }
        }
        String currentAid = getCurrentAid();
        for (TradeAccount account : accounts) {
            if (currentAid.equals(account.getAid())) {
                return account;
            }
        }
        return accounts.get(0);
    }

    public static TradeAccount getDefaultAccount(List<String> aids) {
        return selectDefaultAccount(aids);
    }

    /** The stored accounts that may trade the stock: those of its brokers, or all when it names none. */
    public static List<TradeAccount> getBrokerAccounts(TradableStockInfo info) {
        List<String> ids = getAccountIds(info);
        return ids.isEmpty() ? getTradeAccounts() : buildAccountList(ids);
    }

    public static List<String> getSupportedAids(TradableStockInfo info) {
        List<String> aids = new ArrayList<>();
        for (TradeAccount account : getBrokerAccounts(info)) {
            aids.add(account.getAid());
        }
        return aids;
    }

    /** The stored accounts that trade through their broker's SDK, which the server's broker list leaves out. */
    public static List<TradeAccount> getExtraTradeAccounts() {
        List<TradeAccount> accounts = new ArrayList<>();
        for (TradeAccount account : getTradeAccounts()) {
            if (account.isSDKAccount()) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    /**
     * Takes over when the user has no trade account at all: the broker sign-in page opens, where
     * accounts are bound. False when the user has accounts, so the caller goes on.
     */
    public static boolean handleAccountCheck(Activity activity, TradableStockInfo info) {
        if (activity == null || !getTradeAccounts().isEmpty()) {
            return false;
        }
        UrlRouter.open(UrlBuilder.buildUrl(BROKER_PAGE), activity);
        return true;
    }

    /** An SDK account trades in the main screen's trade tab, which shows that account; false for other accounts. */
    public static boolean handleSdkAccount(Activity activity, TradeAccount account) {
        if (activity == null || account == null || !account.isSDKAccount()) {
            return false;
        }
        activity.startActivity(tradeTab(activity, account));
        return true;
    }

    /** Opens the SDK account's trade tab for a buy or a sell of the stock. */
    public static void openSdkTrade(TradeAccount account, Activity activity, String code, boolean sell) {
        if (activity == null || account == null) {
            return;
        }
        activity.startActivity(tradeTab(activity, account)
                .putExtra(EXTRA_SYMBOL, code)
                .putExtra(ARG_DIRECTION, sell ? "SELL" : "BUY"));
    }

    /** Opens the trade tab for a buy or a sell of the stock with the current account. */
    public static void openOrder(Context context, String symbol, boolean sell, int type) {
        if (context == null) {
            return;
        }
        Intent intent = tradeTab(context, currentAccount())
                .putExtra(EXTRA_SYMBOL, symbol)
                .putExtra(ARG_DIRECTION, sell ? "SELL" : "BUY")
                .putExtra(EXTRA_STOCK_TYPE, type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openTrade(Activity activity, String symbol, boolean sell, int type) {
        openOrder(activity, symbol, sell, type);
    }

    /** Trades the stock in the SDK trade tab when the current account is an SDK account; false otherwise. */
    public static boolean openBrokerTrade(Activity activity, String code, boolean sell) {
        TradeAccount account = currentAccount();
        if (activity == null || account == null || !account.isSDKAccount()) {
            return false;
        }
        openSdkTrade(account, activity, code, sell);
        return true;
    }

    /**
     * Lets the user pick the account to trade with when there are several; the pick becomes the
     * current account. False when there is nothing to pick.
     */
    public static boolean showAccountSelector(Activity activity) {
        final List<TradeAccount> accounts = getTradeAccounts();
        if (activity == null || accounts.size() < 2) {
            return false;
        }
        List<String> names = new ArrayList<>();
        for (TradeAccount account : accounts) {
            names.add(account.getTradeBroker() != null && !TextUtils.isEmpty(account.getTradeBroker().getTraderName())
                    ? account.getTradeBroker().getTraderName() : account.getTid());
        }
        CommonDialog.createWithListener(activity, new CommonDialog.OnButtonClickListener() {
            @Override
            public void click(CommonDialog dialog, int which) {
                if (which >= 0 && which < accounts.size()) {
                    saveCurrentAccount(accounts.get(which));
                }
            }
        }).withButtons(names).withCloseIcon(true).show();
        return true;
    }

    /** Makes the account the current one and has the user sign in at its broker. */
    public static void loginTradeAccount(TradeAccount account, Activity activity,
                                         TradeHelper.TradeActionCallback callback, int source) {
        if (account == null || activity == null) {
            return;
        }
        saveCurrentAccount(account);
        if (activity instanceof AppBaseActivity) {
            TradeHelper.verify(TradeHelper.CODE_NO_SESSION, account, (AppBaseActivity) activity, callback).start();
        } else {
            UrlRouter.open(UrlBuilder.buildUrl(BROKER_PAGE), activity);
        }
    }

    private static Intent tradeTab(Context context, TradeAccount account) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra_notification", MainActivity.NOTIFICATION_TRADE);
        if (account != null) {
            intent.putExtra("arg_tid_sdk_broker_to_show", account);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Whether the time falls in the subscription hours of new A shares: a weekday, 9:30 to 11:30
     * or 13:00 to 15:00, Beijing time.
     */
    public static boolean isSubscribeTime(Date time) {
        if (time == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"), Locale.US);
        calendar.setTime(time);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
            return false;
        }
        int minutes = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        return (minutes >= 9 * 60 + 30 && minutes < 11 * 60 + 30) || (minutes >= 13 * 60 && minutes < 15 * 60);
    }

    /** An issue price with two decimals; "--" for none. */
    public static String formatPrice(Double price) {
        return price == null ? "--" : String.format(Locale.US, "%.2f", price);
    }

    /** A share quantity as a whole number; "--" for none. */
    public static String formatQuantity(Double quantity) {
        return quantity == null ? "--" : String.format(Locale.US, "%d", Math.round(quantity));
    }

    /**
     * Takes a trade account that a web page handed over: it is stored and becomes the current one.
     * An SDK account opens in the trade tab; any other opens its broker's page (nativeEvent 1: the
     * bind address for a first sign-in; otherwise the broker page, to sign in again) for a result,
     * which comes back under the event's id and answers the page's event.
     */
    public static void dispatchTradeAccountEvent(TradeAccount account, Activity activity, H5Event event, int nativeEvent) {
        if (account == null || activity == null || event == null) {
            return;
        }
        saveCurrentAccount(account);
        if (handleSdkAccount(activity, account)) {
            return;
        }
        String url = nativeEvent == 1 && account.getTradeBroker() != null
                && !TextUtils.isEmpty(account.getTradeBroker().getBindUrl())
                ? account.getTradeBroker().getBindUrl() : BROKER_PAGE;
        Intent intent = new Intent().setClassName(activity, "com.sollenex.android.base.h5.H5Activity")
                .putExtra("extra_url", UrlBuilder.buildUrl(url))
                .putExtra("extra_event", event);
        activity.startActivityForResult(intent, event.getId());
    }
    /**
     * An answer of the live room. The app holds no key for it, so the answer is read as it came.
     */
    public static String decrypt(String data, String postFix, String key) throws Exception {
        return data;
    }
}

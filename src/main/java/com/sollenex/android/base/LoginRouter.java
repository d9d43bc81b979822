package com.sollenex.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.rensara.framework.state.StateManager;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.gear.account.AccountApi;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.account.model.AccountInfo2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The way to the sign-in screen, and what follows a change of sign-in: the broadcast that screens
 * wait for, the account's refresh, and the sign-out that an expired or invalid token forces.
 */
public class LoginRouter {

    /** The sign-in screen, opened by name. */
    static final String LOGIN_ACTIVITY = "com.sollenex.android.common.account.LoginActivity";
    /** Broadcast locally when someone signed in. */
    public static final String ACTION_LOGGED_IN = "com.sollenex.android.intent.action.LOGGED_IN";
    /** Broadcast locally when the account signed out. */
    public static final String ACTION_LOGGED_OUT = "com.sollenex.android.intent.action.LOGGED_OUT";

    private static LoginRouter instance;

    private volatile boolean loggingIn;
    private final Map<String, BrokerAccountToken> brokerTokens = new ConcurrentHashMap<>();

    private LoginRouter() {
    }

    public static synchronized LoginRouter getInstance() {
        if (instance == null) {
            instance = new LoginRouter();
        }
        return instance;
    }

    /**
     * Called at start: no sign-in is in progress.
     */
    public static void init() {
        getInstance().loggingIn = false;
    }

    /**
     * Opens the sign-in screen. With clearTop, the screens above an open sign-in screen close.
     */
    public static void startLogin(Activity activity, boolean clearTop) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent().setClassName(activity, LOGIN_ACTIVITY);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        getInstance().loggingIn = true;
        activity.startActivity(intent);
    }

    public static void startLogin(Activity activity) {
        startLogin(activity, false);
    }

    public static void openLogin(Activity activity, boolean clearTop) {
        startLogin(activity, clearTop);
    }

    public static void showLogin(Activity activity) {
        startLogin(activity, false);
    }

    public static void gotoLogin(Activity activity) {
        startLogin(activity, false);
    }

    public static void goLogin(Activity activity) {
        startLogin(activity, false);
    }

    public static void goToLogin(Activity activity) {
        startLogin(activity, false);
    }

    public static void toLogin(Activity activity) {
        startLogin(activity, false);
    }

    public static void login(Activity activity) {
        startLogin(activity, false);
    }

    public static void navigate(Activity activity) {
        startLogin(activity, false);
    }

    /**
     * Opens the sign-in screen when nobody is signed in.
     *
     * @return true when it did, so the caller stops
     */
    public static boolean redirectToLoginIfNeeded(Activity activity) {
        if (AccountManager.getInstance().isLoggedIn()) {
            return false;
        }
        startLogin(activity, false);
        return true;
    }

    /**
     * Whether the sign-in screen was opened and no sign-in change followed yet.
     */
    public boolean isLoggingIn() {
        return loggingIn;
    }

    /**
     * Tells the screens that the sign-in changed.
     */
    public void notifyLoginChanged() {
        loggingIn = false;
        Context context = AppEngine.getInstance().getContext();
        if (context != null) {
            String action = AccountManager.getInstance().isLoggedIn() ? ACTION_LOGGED_IN : ACTION_LOGGED_OUT;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action));
        }
    }

    /**
     * After a sign-in: reloads the user and the account's bindings.
     */
    public void syncAfterLogin(Context context) {
        AccountManager.getInstance().refreshUserInfo();
        AccountApi.getInstance().fetchAccountInfo(new ClientCallback<AccountInfo2>(null) {
            @Override
            public void onResponse(AccountInfo2 info) {
                AccountManager.getInstance().setAccount(info);
            }
        });
    }

    /**
     * Keeps a trading account's write token for this run (until sign-out).
     */
    public void putBrokerToken(BrokerAccountToken token) {
        if (token != null && token.getAccountId() != null) {
            brokerTokens.put(token.getAccountId(), token);
        }
    }

    /**
     * The write token of a trading account, or null when it has none yet.
     */
    public BrokerAccountToken getBrokerToken(String accountId) {
        return accountId == null ? null : brokerTokens.get(accountId);
    }

    public BrokerAccountToken getTradeSession(String accountId) {
        return getBrokerToken(accountId);
    }

    public BrokerAccountToken getTokenInfo(String accountId) {
        return getBrokerToken(accountId);
    }

    public BrokerAccountToken getAccount(String accountId) {
        return getBrokerToken(accountId);
    }

    /**
     * The server said the token expired: signs out and asks for a new sign-in.
     */
    public void onTokenExpired() {
        signOutAndAsk();
    }

    /**
     * The server refused the token: signs out and asks for a new sign-in.
     */
    public void onTokenInvalid() {
        signOutAndAsk();
    }

    private void signOutAndAsk() {
        boolean wasSignedIn = AccountManager.getInstance().isLoggedIn();
        AccountManager.getInstance().logout();
        brokerTokens.clear();
        if (wasSignedIn) {
            notifyLoginChanged();
            startLogin(StateManager.getTopActivity(), true);
        }
    }
}

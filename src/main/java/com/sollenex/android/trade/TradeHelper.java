package com.sollenex.android.trade;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.trade.fragment.AccountSwitchFragment;
import com.sollenex.android.trade.fragment.StockTabFragment;
import com.sollenex.android.trade.model.BrokerAccountToken;
import com.sollenex.android.trade.model.TradableStockInfo;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The result codes that the trade screens share, and the account verification they lead to. An
 * account trades only with a session at its broker (the write token that the broker's sign-in page
 * hands over, kept by LoginRouter). When the server answers that the account has no session or
 * that it expired, the user is asked to sign in at the broker again; once the account has a new
 * session the caller may send its request again.
 */
public class TradeHelper {

    /** The order or request went through. */
    public static final String CODE_SUCCESS = "60000";
    /** The account has no trade session at its broker. */
    public static final String CODE_NO_SESSION = "70005";
    /** The account's trade session at its broker has expired. */
    public static final String CODE_SESSION_EXPIRED = "70006";

    /** The broker sign-in page, where the user signs in to their securities accounts. */
    private static final String BROKER_SIGN_IN_PATH = "/broker/config";

    private TradeHelper() {
    }

    /** Told how a verification or a handled code ended; each caller overrides the pair it uses. */
    public static class TradeActionCallback {
        public void onVerified() {
        }

        public void onCanceled() {
        }

        public void onConfirm() {
        }

        public void onCancel() {
        }

        public void onRetry() {
        }

        public void onSuccess() {
        }

        public void onFailure() {
        }
    }

    /** Told of the account to trade with; each caller overrides the one it uses. */
    public static class TradeCallback {
        public void onAccountReady(TradeAccount account, TradableStockInfo info) {
        }

        public void onSelected(TradeAccount account, TradableStockInfo info) {
        }
    }

    /** The codes after which the account has to sign in at its broker again. */
    public static boolean needsAccountVerify(String code) {
        return CODE_NO_SESSION.equals(code) || CODE_SESSION_EXPIRED.equals(code);
    }

    /** A request refused for one of these codes may be sent again once the account is verified. */
    public static boolean isRetryableError(String code) {
        return needsAccountVerify(code);
    }

    /** The error codes that the error handler deals with itself. */
    public static boolean isHandledError(String code) {
        return needsAccountVerify(code);
    }

    /** The result codes that the code handler deals with in place of a result: the verification codes. */
    public static boolean canHandleCode(String code) {
        return needsAccountVerify(code);
    }

    /** Whether the account has no trade session yet, so it has to sign in before it trades. */
    public static boolean isVerificationNeeded(Context context, TradeAccount account) {
        return account != null && LoginRouter.getInstance().getTradeSession(account.getAid()) == null;
    }

    /** Verifies the account; then onConfirm, or onCancel when the user gives up. */
    public static Handler verify(String errorCode, TradeAccount account, AppBaseActivity activity,
                                 TradeActionCallback callback) {
        return new Handler(Handler.CONFIRM, errorCode, null, account, activity, callback, null, null);
    }

    /** Verifies the account; then onVerified, or onCanceled. An account the user switches to is told to the listener. */
    public static Handler createAccountVerifier(String errorCode, TradeAccount account, AppBaseActivity activity,
                                                TradeActionCallback callback,
                                                AccountSwitchFragment.OnAccountSelectedListener listener) {
        return new Handler(Handler.VERIFIED, errorCode, null, account, activity, callback, listener, null);
    }

    /** Handles a result code: success at once, a verification code by verifying and then onRetry. */
    public static Handler createCodeHandler(String code, TradeAccount account, AppBaseActivity activity,
                                            TradeActionCallback callback,
                                            StockTabFragment.OnAccountChangedListener listener) {
        return new Handler(Handler.RETRY, code, null, account, activity, callback, null, listener);
    }

    /** Handles an error of the server, showing its text; a verification code leads to onRetry once verified. */
    public static Handler createErrorHandler(String code, TradeAccount account, AppBaseActivity activity,
                                             TradeActionCallback callback) {
        return new Handler(Handler.RETRY, code, null, account, activity, callback, null, null);
    }

    /** Handles an H5 trade page's result code: onSuccess for success or a verified account, else onFailure. */
    public static Handler create(String code, TradeAccount account, AppBaseActivity activity, TradeActionCallback callback) {
        return new Handler(Handler.SUCCESS, code, null, account, activity, callback, null, null);
    }

    /** Hands over the account once it has a trade session, asking the user to sign in first when it has none. */
    public static void checkTradeAccount(Context context, final TradeAccount account, final TradeCallback callback) {
        if (!isVerificationNeeded(context, account)) {
            callback.onAccountReady(account, null);
            return;
        }
        if (!(context instanceof AppBaseActivity)) {
            return;
        }
        new Handler(Handler.SUCCESS, CODE_NO_SESSION, null, account, (AppBaseActivity) context, new TradeActionCallback() {
            @Override
            public void onSuccess() {
                callback.onAccountReady(account, null);
            }
        }, null, null).start();
    }

    /**
     * Picks the account to trade the stock with among the user's accounts whose broker trades it
     * (all accounts when the stock names no brokers): the current account where it fits, the only
     * one, or the one the user picks from a list. Null when no account fits.
     */
    public static void selectAccount(final TradableStockInfo info, Activity activity, final TradeCallback callback) {
        final List<TradeAccount> fitting = accountsFor(info);
        String currentAid = TradeHelper2.getCurrentAid();
        for (TradeAccount account : fitting) {
            if (TextUtils.equals(account.getAid(), currentAid)) {
                callback.onSelected(account, info);
                return;
            }
        }
        if (fitting.size() <= 1 || activity == null) {
            callback.onSelected(fitting.isEmpty() ? null : fitting.get(0), info);
            return;
        }
        List<String> names = new ArrayList<>();
        for (TradeAccount account : fitting) {
            names.add(brokerName(account));
        }
        CommonDialog.createWithListener(activity, new CommonDialog.OnButtonClickListener() {
            @Override
            public void click(CommonDialog dialog, int which) {
                if (which >= 0 && which < fitting.size()) {
                    TradeHelper2.saveCurrentAccount(fitting.get(which));
                    callback.onSelected(fitting.get(which), info);
                }
            }
        }).withButtons(names).withCloseIcon(true).show();
    }

    static List<TradeAccount> accountsFor(TradableStockInfo info) {
        return TradeHelper2.getBrokerAccounts(info);
    }

    private static String brokerName(TradeAccount account) {
        if (account.getTradeBroker() != null && !TextUtils.isEmpty(account.getTradeBroker().getTraderName())) {
            return account.getTradeBroker().getTraderName();
        }
        return account.getTid();
    }

    /**
     * Handles one code for one account. A verification asks the user to sign in at the broker and,
     * when the user comes back to the screen, looks whether the account got a new session.
     */
    public static class Handler {

        static final int CONFIRM = 0;
        static final int VERIFIED = 1;
        static final int RETRY = 2;
        static final int SUCCESS = 3;

        private final int mode;
        private final String code;
        private String message;
        private final TradeAccount account;
        private final AppBaseActivity activity;
        private final TradeActionCallback callback;
        private final AccountSwitchFragment.OnAccountSelectedListener selectedListener;
        private final StockTabFragment.OnAccountChangedListener changedListener;
        private boolean finished;

        Handler(int mode, String code, String message, TradeAccount account, AppBaseActivity activity,
                TradeActionCallback callback, AccountSwitchFragment.OnAccountSelectedListener selectedListener,
                StockTabFragment.OnAccountChangedListener changedListener) {
            this.mode = mode;
            this.code = code;
            this.message = message;
            this.account = account;
            this.activity = activity;
            this.callback = callback;
            this.selectedListener = selectedListener;
            this.changedListener = changedListener;
        }

        /** Starts the verification of the account, whatever the code. */
        public void start() {
            askToSignIn();
        }

        /** Handles the code: success ends well at once, a verification code verifies, any other ends badly. */
        public void handle() {
            if (CODE_SUCCESS.equals(code)) {
                finish(true);
            } else if (needsAccountVerify(code)) {
                askToSignIn();
            } else {
                finish(false);
            }
        }

        /** Handles the server's error, whose text the dialog shows. */
        public void handle(SNBFApiError error) {
            if (error != null) {
                message = error.getMessage();
            }
            handle();
        }

        public void show() {
            handle();
        }

        private void askToSignIn() {
            if (account == null || activity == null || !activity.isAlive()) {
                finish(false);
                return;
            }
            CommonDialog dialog = CommonDialog.createWithListener(activity, new CommonDialog.OnButtonClickListener() {
                @Override
                public void click(CommonDialog dialog, int which) {
                    if (which == CommonDialog.RIGHT) {
                        signIn();
                    } else {
                        finish(false);
                    }
                }
            }).setTitleText(brokerName(account))
                    .setLeftButtonText(activity.getString(R.string.cancel))
                    .setRightButtonText(activity.getString(R.string.confirm));
            if (!TextUtils.isEmpty(message)) {
                dialog.setMessageText(message);
            }
            dialog.setCancelable(false);
            dialog.show();
        }

        /** Opens the broker sign-in page and waits for the user to come back to this screen. */
        private void signIn() {
            final Map<String, BrokerAccountToken> before = new HashMap<>();
            for (TradeAccount each : TradeHelper2.getTradeAccounts()) {
                before.put(each.getAid(), LoginRouter.getInstance().getTradeSession(each.getAid()));
            }
            before.put(account.getAid(), LoginRouter.getInstance().getTradeSession(account.getAid()));
            final Application application = activity.getApplication();
            application.registerActivityLifecycleCallbacks(new LifecycleAdapter() {
                @Override
                public void onActivityResumed(Activity resumed) {
                    if (resumed == activity) {
                        application.unregisterActivityLifecycleCallbacks(this);
                        cameBack(before);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity destroyed) {
                    if (destroyed == activity) {
                        application.unregisterActivityLifecycleCallbacks(this);
                    }
                }
            });
            UrlRouter.open(UrlBuilder.buildUrl(BROKER_SIGN_IN_PATH), activity);
        }

        /** The account is verified when it has a session it didn't have before. */
        private void cameBack(Map<String, BrokerAccountToken> before) {
            if (hasNewSession(account.getAid(), before)) {
                finish(true);
                return;
            }
            for (TradeAccount other : TradeHelper2.getTradeAccounts()) {
                if (!TextUtils.equals(other.getAid(), account.getAid()) && hasNewSession(other.getAid(), before)) {
                    if (selectedListener != null) {
                        selectedListener.onAccountSelected(other);
                    }
                    if (changedListener != null) {
                        changedListener.onAccountChanged(other);
                    }
                    break;
                }
            }
            finish(false);
        }

        private static boolean hasNewSession(String aid, Map<String, BrokerAccountToken> before) {
            BrokerAccountToken now = LoginRouter.getInstance().getTradeSession(aid);
            return now != null && now != before.get(aid);
        }

        private void finish(boolean ok) {
            if (finished || callback == null) {
                return;
            }
            finished = true;
            switch (mode) {
                case CONFIRM:
                    if (ok) {
                        callback.onConfirm();
                    } else {
                        callback.onCancel();
                    }
                    break;
                case VERIFIED:
                    if (ok) {
                        callback.onVerified();
                    } else {
                        callback.onCanceled();
                    }
                    break;
                case RETRY:
                    if (ok && !CODE_SUCCESS.equals(code)) {
                        callback.onRetry();
                    } else if (ok) {
                        callback.onSuccess();
                    } else {
                        callback.onCancel();
                    }
                    break;
                default:
                    if (ok) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure();
                    }
            }
        }
    }

    private static class LifecycleAdapter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}

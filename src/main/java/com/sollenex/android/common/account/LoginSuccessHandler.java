/*
 * Completes a login by exchanging the session token and app version for a LoginResponse through
 * AccountManager. A successful response applies its theme, saves the session and user, and
 * notifies LoginRouter. The user is then sent to MainActivity, or, for loginType 3 on first run,
 * to InterestedActivity with fetched interest stocks. The constructor registers a local receiver
 * for the logged-in action, and unregisterReceiver2 removes it. loginType 1 shows a requesting
 * dialog and dismisses it on either result, while other types reopen the login screen on error.
 */
package com.sollenex.android.common.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;

import com.sollenex.android.R;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.util.ImageUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.common.InterestedActivity;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.model.InterestStock;
import com.sollenex.android.community.model.User;
import com.sollenex.android.user.repository.UserRepository;
import com.sollenex.android.foundation.FoundationManager;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.account.AccountSession;
import com.sollenex.gear.account.model.LoginResponse;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

public class LoginSuccessHandler {
    /**
     * Used for dialogs, intents and finish(); dialog calls are made only when it is an
     * AppBaseActivity.
     */
    Activity activity;
    /**
     * 1 adds the requesting dialog and dismisses it on error; 3 enables the interest-stock screen
     * after login; other values skip both.
     */
    int loginType;
    private String account = null, password = null, verifyCode = null;
    private User user = null;
    /**
     * Sent to MainActivity as "extra_need_login"; it must be set through setNeedLogin before
     * goToMain runs to have effect.
     */
    private boolean needLogin = false;

    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // While the first interest screen is still pending, the activity stays open so
            // openInterestedStocks can launch from it and finish it afterwards.
            if (!AppPreferences.isFirstShowInterest(activity, true)) {
                activity.finish();
            }
        }
    };

    /**
     * Registration happens on construction, so each instance must later call unregisterReceiver2.
     */
    public LoginSuccessHandler(Activity activity, int loginType) {
        this.activity = activity;
        this.loginType = loginType;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.sollenex.android.intent.action.LOGGED_IN");
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(loginReceiver, intentFilter);
    }

    /**
     * If the package lookup throws NameNotFoundException, only a toast is shown and no login
     * request is sent.
     */
    public void login() {
        try {
            PackageInfo pack;
            String versionName;
            pack = AppEngine.getInstance().getContext().getPackageManager().getPackageInfo(AppEngine.getInstance().getContext().getPackageName(), 0);
            versionName = pack.versionName;
            String sb = FoundationManager.getInstance().getSessionToken();

            AccountManager.getInstance().login(sb, versionName, "YOUR_CONSUMER_KEY", "YOUR_CONSUMER_SECRET", new HttpCallback<LoginResponse>() {
                @Override
                public void onError(SNBFClientException error) {
                    ToastUtils.showError(error, true);
                    // Type 1 stays on its screen and just drops the dialog; other types reopen the
                    // login screen with true.
                    if (LoginSuccessHandler.this.loginType == 1) {
                        if (activity instanceof AppBaseActivity) {
                            ((AppBaseActivity) activity).dismissDialog();
                        }
                    } else {
                        LoginRouter.openLogin(activity, true);
                    }
                }

                @Override
                public void onSuccess(LoginResponse object) {
                    handleLoginResult(object);
                    if (LoginSuccessHandler.this.loginType == 1) {
                        if (activity instanceof AppBaseActivity) {
                            ((AppBaseActivity) activity).dismissDialog();
                        }
                    }
                }
            });
            
            // The dialog is shown after the request is issued, only for type 1 with an
            // AppBaseActivity.
            if (loginType == 1 && activity instanceof AppBaseActivity) {
                ((AppBaseActivity) activity).showRequestingDialog();
            }
        } catch (PackageManager.NameNotFoundException e) {
            ToastUtils.showError(e);
        }
    }
    /**
     * Theme mode 1 switches to night mode only if it is not already on, since toggleNightMode
     * flips the state. The session is saved before the user is converted and stored.
     */
    private void handleLoginResult (LoginResponse object) {
        if (object.getThemeMode() == 1) {
            if (!ThemeManager.getInstance().isNightMode(activity)) {
                ThemeManager.toggleNightMode(activity);
            }
        }
        
        AccountSession.getInstance().save(object);
        
        user = ImageUtil.toUser(object.getUser());
        finishLoginFlow();
    }
    
    /**
     * For loginType 3 on first run the stock list is fetched; an empty list, a null list or an
     * error falls back to goToMain, so the user always leaves the login screen.
     */
    private void finishLoginFlow() {
        UserRepository.getInstance().saveUser(user);

        LoginRouter.getInstance().notifyLoginChanged();
        LoginRouter.getInstance().syncAfterLogin((Context) activity);
        
        if (loginType == 3) {
            if (AppPreferences.isFirstShowInterest(activity, true)) {

                ApiManager.getHttpClient().fetchInterestStocks(new HttpCallback<ArrayList<InterestStock>>() {
                    @Override
                    public void onSuccess(ArrayList<InterestStock> object) {
                        if (object == null || object.size() == 0) {
                            goToMain();
                            return;
                        }
                        openInterestedStocks(object);

                    }

                    @Override
                    public void onError(SNBFClientException error) {
                        goToMain();
                    }
                });
            }
            else {
                goToMain();
            }
        }
        else
        {
            goToMain();
        }
    }

    /**
     * NEW_TASK together with CLEAR_TOP starts MainActivity above a cleared stack, and the login
     * activity finishes.
     */
    public void goToMain() {
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        intent.putExtra("extra_need_login", needLogin);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The list goes in as the Serializable extra "stock", and the login activity finishes after
     * the slide animation is set.
     */
    private void openInterestedStocks(ArrayList<InterestStock> interestStocks) {
        Intent intent = new Intent(activity, InterestedActivity.class);
        intent.putExtra("stock", interestStocks);

        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        activity.finish();
    }


    /**
     * Removes the receiver registered in the constructor; without it the receiver stays registered
     * after the activity is gone.
     */
    public void unregisterReceiver2() {
        LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).unregisterReceiver(loginReceiver);
    }


    public void setNeedLogin(boolean need) {
        this.needLogin = need;
    }
}

/*
 * Drives the personal profile screen: a list whose header shows either the signed-in user's
 * avatar, name and counts or a set of login entry points, and whose body is a sectioned menu built
 * from a JSON config kept in AppPreferences. onCreate binds the views, picks the day/night button,
 * fills the header through updateLoginState and builds the menu through refreshMenuAdapter.
 * refreshMenuAdapter reads the stored config via loadMenuData, and when a signed-in user has none,
 * initCustomTitle fetches it. Local broadcasts for user-info updates and for login re-run
 * updateLoginState, and a login also schedules menu and bind-phone tip refreshes one second later.
 * Toggling the theme starts a fresh copy of this screen flagged with extra_is_theme_changed and
 * finishes the current one a second later.
 */
package com.sollenex.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.image.view.NetImageView;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.LoginModeManager;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.account.GeetestVerifier;
import com.sollenex.android.common.account.LoginActivity;
import com.sollenex.android.common.account.LoginHelper;
import com.sollenex.android.common.account.VerifyPhoneNumActivity;
import com.sollenex.android.common.adapter.ProfileAdapter;
import com.sollenex.android.common.model.ProfileMenuItem;
import com.sollenex.android.common.model.ProfileMenuSection;
import com.sollenex.android.common.setting.NewSettingActivity;
import com.sollenex.android.common.widget.UserVerifiedIconsView;
import com.sollenex.android.community.UserFollowingActivity;
import com.sollenex.android.community.UserListActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.CubeListActivity;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.commonui.theme.ThemeManager;
import com.sollenex.android.user.repository.UserRepository;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Overrides two hooks of AppBaseActivity: supportsSwipeBack, driven by the theme-change flag, and
 * initAppRouter, which applies the night style.
 */
public class MyProfileActivity extends AppBaseActivity {

    @BindView(R.id.profile_image) NetImageView profileView;
    @BindView(R.id.screen_name) TextView screenName;
    @BindView(R.id.user_description) TextView userDescription;
    @BindView(R.id.vImage) UserVerifiedIconsView verifyImage;
    @BindView(R.id.status_count) TextView statusCount;
    @BindView(R.id.follow_count) TextView followCount;
    @BindView(R.id.follower_count) TextView followerCount;
    @BindView(R.id.login_mode) ViewGroup loginModeLayout;
    @BindView(R.id.rl_login_more) ViewGroup loginMoreLayout;
    @BindView(R.id.rl_login_wx) ViewGroup loginWXLayout;
    @BindView(R.id.rl_login_phone) ViewGroup loginPhoneLayout;
    @BindView(R.id.bind_phone_tip) ViewGroup bindingPhoneLayout;
    @BindView(R.id.login_default) ViewGroup defaultLoginLayout;
    @BindView(R.id.rl_login_qq) ViewGroup loginQQLayout;
    @BindView(R.id.rl_login_weibo) ViewGroup loginWeiboLayout;
    @BindView(R.id.tv_login_wx) TextView tvLoginWx;
    @BindView(R.id.tv_login_phone) TextView tvLoginPhone;
    @BindView(R.id.login_more) TextView loginMore;
    @BindView(R.id.tv_tips) View tvTips;

    @BindView(R.id.iv_last_by_weixin) ImageView lastByWx;
    @BindView(R.id.iv_last_by_weibo) ImageView lastByWeibo;
    @BindView(R.id.iv_last_by_qq) ImageView lastByQq;

    @BindView(R.id.close_tip) View closeBindPhoneTip;
    @BindView(R.id.name_container) ViewGroup nameContainer;
    @BindView(R.id.cube_count) TextView cubeCount;
    @BindView(R.id.logon_user_info_row) ViewGroup logonUserRowLayout;
    @BindView(R.id.anonymous_user_info_row) ViewGroup anonymousUserRowLayout;
    @BindView(R.id.tv_login) TextView loginView;
    private ProfileAdapter profileAdapter;
    /**
     * Holds one single-entry map per menu section, keyed by the section's index as a string;
     * sectionTitles uses the same keys. For two sections the keys are "0" and "1", so the adapter
     * pairs menuItems.get(1).get("1") with sectionTitles.get("1").
     */
    List<Map<String, List<Object>>> menuItems = new ArrayList<>();
    Map<String, String> sectionTitles = new HashMap<>();
    /**
     * Comes from UserRepository, from the getUserInfo response or from the user-info broadcast,
     * and may be null. The stat click handlers put it into their intents without checking.
     */
    private User user;
    private ListView listView;
    private LoginHelper loginHelper;

    /**
     * Captured once in onCreate and used for the repository lookup in updateLoginState.
     * fetchUserInfo reads the id from AccountManager again instead.
     */
    private long currentUserId;

    /** 是否时夜间模式改变之后的状态 **/
    private boolean isThemeChanged = false;
    /**
     * These are the three values loginMode can take. Each selects a different arrangement of login
     * rows in updateLoginState, and modeSecond also changes the Source param sent with login
     * tracking events.
     */
    private final int modeFirst = 0;
    private final int modeSecond = 1;
    private final int modeThird = 2;
    private int loginMode = modeFirst;

    @BindView(R.id.action_day) View actionDay;
    @BindView(R.id.action_night)View actionNight;
    /**
     * One listener serves both theme buttons, because only the button for the opposite mode is
     * ever visible.
     */
    private View.OnClickListener actionClickListener = MyProfileActivity.this::onThemeToggleClick;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden, so the layout's own back and setting views provide navigation.
        getSupportActionBar().hide();

        setContentView(R.layout.activity_cmy_my_profile);

        Intent intent = getIntent();
        isThemeChanged = intent.getBooleanExtra("extra_is_theme_changed", false);

        this.currentUserId = AccountManager.getInstance().getCurrentUserId();

        listView = (ListView) findViewById(R.id.list_view);
        // The header is inflated into the list and added before ButterKnife.bind, so its views
        // (name, avatar, counts, login rows) are already in the hierarchy when the fields are
        // bound. Binding first would leave those fields unresolved.
        ViewGroup header = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.my_profile_header, listView, false);
        listView.addHeaderView(header);
        ButterKnife.bind(this);
        loginHelper = new LoginHelper(this);
        loginMode = LoginModeManager.getInstance().getLoginMode();

        setupThemeButtons();

        // Passing true makes the first fill also evaluate the bind-phone tip. The broadcast
        // receivers pass false and refresh the tip separately.
        updateLoginState(true);
        refreshMenuAdapter();

        // Both receivers are registered on the application's LocalBroadcastManager and are
        // unregistered from the same instance in onDestroy.
        LocalBroadcastManager.getInstance(getApplication())
                .registerReceiver(userInfoReceiver, new IntentFilter("com.sollenex.android.user.UPDATE_USER_INFO"));
        LocalBroadcastManager.getInstance(getApplication())
                .registerReceiver(loggedInReceiver, new IntentFilter("com.sollenex.android.intent.action.LOGGED_IN"));
    }

    @Override
    protected boolean supportsSwipeBack() {
        // 如果刚执行过主题切换 则不支持滑动删除
        return !isThemeChanged;
    }

    private void initCustomTitle() {
        // Sends the timestamp of the stored config, or 0 when none was saved, so the server can
        // answer with has_update. The content is stored only when has_update is true.
        long updatedTime = AppPreferences.getProfileMenuConfigUpdated(0l);
        ApiManager.getHttpClient().requestGet("profile_menu_v11.5", updatedTime, new HttpCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                if (response == null) {
                    return;
                }
                if (response.has("has_update")) {
                    boolean hasUpdate = response.get("has_update").getAsBoolean();
                    if (hasUpdate) {
                        long updated = response.get("updated").getAsLong();
                        // The content is stored as raw JSON text, and loadMenuData parses it
                        // later. Saving updated with it means the next request sends this
                        // timestamp instead of 0.
                        AppPreferences.setProfileMenuConfig(response.get("content").toString());
                        AppPreferences.setProfileMenuConfigUpdated(updated);
                        // refreshMenuAdapter also calls loadMenuData, so the config is parsed
                        // twice here. The second call rebuilds the same collections before the
                        // adapter is created.
                        loadMenuData();
                        refreshMenuAdapter();

                    }
                }
            }

            // Failures are dropped silently. The menu then stays as it was, and the next
            // refreshMenuAdapter for a signed-in user with no config asks again.
            @Override
            public void onFailure(SNBFClientException e) {
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The adapter always exists here, because onCreate builds it through refreshMenuAdapter
        // before the first onResume.
        profileAdapter.notifyDataSetChanged();
        EventTracker.track(new TrackEvent(3000, 0));
    }


    /**
     * 无论什么情况下，都刷新 adapter ，且刷新之前先加载布局信息。
     * 方便逻辑刷新
     */
    private void refreshMenuAdapter() {
        // loadMenuData can return early (missing, object-shaped or unparsable config) and leave
        // menuItems and sectionTitles untouched. The adapter is still rebuilt from whatever they
        // currently hold, which is empty lists on the first call.
        loadMenuData();
        if (profileAdapter != null) {
            profileAdapter.clear();
            profileAdapter.notifyDataSetChanged();

        }
        // A new adapter is built each time because loadMenuData replaces the collections rather
        // than filling the old ones. The previous adapter is cleared first so it no longer shows
        // stale rows.
        profileAdapter = new ProfileAdapter(this, R.layout.grid_item, menuItems, sectionTitles, 3, null);
        listView.setAdapter(profileAdapter);
        profileAdapter.notifyDataSetChanged();
    }

    /**
     * 菜单刷新
     */
    private void scheduleMenuRefresh() {
        // Retries are driven by this one-second delay. When loadMenuData keeps finding no usable
        // config, each refreshMenu reschedules another attempt a second later.
        ThreadUtils.mainThreadScheduler.postDelayed(MyProfileActivity.this::refreshMenu, 1L * 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 刷新菜单
     */
    private void refreshMenu() {
        refreshMenuAdapter();
    }


    private void setupThemeButtons() {
        // The visible button switches to the other mode: in night mode the day button shows,
        // otherwise the night button.
        boolean isNightMode = AppEngine.getInstance().isNightMode();
        if (isNightMode) {
            actionDay.setVisibility(View.VISIBLE);
            actionNight.setVisibility(View.GONE);
        } else {
            actionDay.setVisibility(View.GONE);
            actionNight.setVisibility(View.VISIBLE);
        }

        actionDay.setOnClickListener(this.actionClickListener);
        actionNight.setOnClickListener(this.actionClickListener);
    }


    @OnClick(R.id.action_setting)
    public void actionSetting() {

        startActivity(new Intent(this, NewSettingActivity.class));
    }

    @OnClick(R.id.back)
    public void actionBack() {
        onBackPressed();
    }


    private void onThemeToggleClick(View view) {
        // Toggles the mode first, then starts a new instance of this screen so it is created under
        // the new theme through initAppRouter.
        ThemeManager.toggleNightMode(this);

        Intent intent = new Intent(this, MyProfileActivity.class);
        intent.putExtra("extra_is_theme_changed", true);
        startActivity(intent);
        overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);

        // The old instance is finished one second later rather than at once, which gives the fade
        // transition and the new activity time to appear over it.
        ThreadUtils.mainThreadScheduler.postDelayed(MyProfileActivity.this::finishActivity, 1l * 1000, TimeUnit.MILLISECONDS);
    }

    private void finishActivity() {
        finish();
    }

    @SuppressWarnings("ConstantConditions")
    private void loadMenuData() {
        String json;
        // Guests read a separate anonymous config and never trigger the network fetch. An empty
        // anonymous config makes Gson return null, which leads to the scheduled retry below.
        if (AccountManager.getInstance().isGuest()) {
            json = AppPreferences.getProfileMenuConfigAnonymous("");
        } else {
            json = AppPreferences.getProfileMenuConfig("");

            if (TextUtils.isEmpty(json)) {
                // For a signed-in user without a stored config, the fetch runs and this call
                // returns. initCustomTitle then stores the config and refreshes the menu itself.
                initCustomTitle();
                return;
            }

        }

        // The menu config must be a JSON array of sections. Text shaped like an object is not
        // parsed and only schedules another attempt a second later.
        if (json.startsWith("{")) {
            scheduleMenuRefresh();
            return;
        }

        List<ProfileMenuSection> menuSections = null;
        try {
            // Any parse exception is logged and treated as no result, so malformed config falls
            // through to the same delayed retry as null.
            menuSections = GsonProvider.getGson().fromJson(json, new TypeToken<List<ProfileMenuSection>>() {
            }.getType());
        } catch (Exception e) {
            Logger.log(e);
        }

        if (menuSections == null) {
            scheduleMenuRefresh();
            return;
        }

        // Fresh collections are created so a partial earlier parse never mixes with this one. This
        // is why refreshMenuAdapter must build a new adapter afterwards.
        sectionTitles = new HashMap<>();
        menuItems = new ArrayList<>();
        for (int i = 0; i < menuSections.size(); ++i) {
            ProfileMenuSection section = menuSections.get(i);

            String key = String.valueOf(i);
            sectionTitles.put(key, section.getSection());

            List<Object> list = new ArrayList<>();
            // Items are copied one by one into a List<Object> because the adapter's map type takes
            // Object values.
            for (ProfileMenuItem item : section.getList()) {
                list.add(item);
            }
            Map<String, List<Object>> map = new HashMap<>();
            map.put(key, list);
            menuItems.add(map);
        }
    }

    private void updateLoginState(boolean checkTip) {
        // Guest and anonymous accounts both get the login row. The anonymous case differs only in
        // the prompt it shows.
        if (AccountManager.getInstance().isGuest() || AccountManager.getInstance().isAnonymous()) {
            anonymousUserRowLayout.setVisibility(View.VISIBLE);
            logonUserRowLayout.setVisibility(View.GONE);

            // An anonymous account sees only the default row, relabelled to ask for completing
            // user info, whatever loginMode is set.
            if (AccountManager.getInstance().isAnonymous()) {
                loginModeLayout.setVisibility(View.GONE);
                loginMore.setVisibility(View.GONE);
                defaultLoginLayout.setVisibility(View.VISIBLE);
                loginView.setText(R.string.complete_user_info);
            } else {

                // For guests, loginMode picks the row set. modeFirst shows only the default login
                // row, modeSecond shows phone, WeChat and "more", and modeThird shows Weibo, QQ
                // and the "more" link. An unknown mode leaves visibility as the layout had it.
                if (loginMode == modeFirst) {
                    showViews(defaultLoginLayout);
                    hideViews(loginModeLayout, loginMore, tvTips);
                } else if (loginMode == modeSecond) {
                    hideViews(loginWeiboLayout, loginQQLayout, loginMore, defaultLoginLayout);
                    showViews(loginModeLayout, loginMoreLayout, tvLoginPhone, tvLoginWx, tvTips);
                } else if (loginMode == modeThird) {
                    showViews(loginModeLayout, loginWeiboLayout, loginQQLayout, loginMore, tvTips);
                    hideViews(loginMoreLayout, tvLoginPhone, tvLoginWx, defaultLoginLayout);
                }
            }

            // Last-login badges only make sense when third-party rows are shown, so modeFirst
            // skips them. Anonymous accounts with another mode still run it.
            if (loginMode != modeFirst) {
                highlightLastLoginMode();
            }

            // Listeners are reattached on every call. This is harmless because each set replaces
            // the previous one.
            loginView.setOnClickListener(this::onLoginViewClick);
            loginWeiboLayout.setOnClickListener(this::onLoginWeiboClick);
            loginQQLayout.setOnClickListener(this::onLoginQqClick);
            loginWXLayout.setOnClickListener(this::onLoginWeixinClick);
        } else {
            logonUserRowLayout.setVisibility(View.VISIBLE);
            anonymousUserRowLayout.setVisibility(View.GONE);

            if (checkTip) {
                setupBindPhoneTip();
            }

            // The cached user is shown at once, before the network refresh in fetchUserInfo
            // replaces it.
            user = UserRepository.getInstance().getUserById(currentUserId);
            bindUserInfo();
            logonUserRowLayout.setOnClickListener(this::onUserRowClick);
            // Without an HTTP client the method returns here, so fetchUserInfo never runs and the
            // cached user stays on screen.
            ApiManager.peekInstance();
            if (ApiManager.getHttpClient() == null) {
                return;
            }
        }
        // Reached from both branches, but fetchUserInfo sends a request only for a signed-in
        // user.
        fetchUserInfo();

    }

    private void onLoginViewClick(View view) {
        LoginRouter.startLogin(this);
    }

    private void onLoginWeiboClick(View view) {
        loginHelper.loginWithWeibo();
        EventTracker.track(new TrackEvent(3000, 15));
    }

    private void onLoginQqClick(View view) {
        loginHelper.loginWithQq();
        EventTracker.track(new TrackEvent(3000, 16));
    }

    private void onLoginWeixinClick(View view) {
        // The receiver is registered on each tap, replacing any earlier registration. It is removed
        // when LoginActivity is opened and again in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(wechatLoginReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(wechatLoginReceiver,
                new IntentFilter("wechat_intent_login"));
        loginHelper.loginWithWechat();
        TrackEvent event = new TrackEvent(3000, 14);
        // Any mode other than modeSecond is reported as "four", including modeFirst.
        event.putParam("Source", loginMode == modeSecond ? "three" : "four");
        EventTracker.track(event);
    }

    private void onUserRowClick(View view) {
        // Opening the profile is ignored until a user with a non-empty screen name has been
        // loaded.
        if (user == null || TextUtils.isEmpty(user.getScreenName())) return;

        Intent intent = new Intent();
        intent.setClass(this, UserProfileActivity.class);
        intent.putExtra("extra_user", user);
        startActivity(intent);

        EventTracker.track(new TrackEvent(3000, 11));
    }

    private void highlightLastLoginMode() {

        // A missing preference returns -1, which like any value other than 5 leaves the badges
        // exactly as they were.
        int lastLoginMode = SnowballPreferences.getLastLoginMode(this, -1);

        if (lastLoginMode != 5) return;

        String lastThirdAuthLoginBy = SnowballPreferences.getLastThirdAuthLoginBy(this, "");

        // All three badges are hidden first, so at most one is visible afterwards. An unrecognised
        // provider string shows none.
        lastByWx.setVisibility(View.GONE);
        lastByWeibo.setVisibility(View.GONE);
        lastByQq.setVisibility(View.GONE);

        if ("wechat".equals(lastThirdAuthLoginBy)) {
            lastByWx.setVisibility(View.VISIBLE);
        } else if ("weibo".equals(lastThirdAuthLoginBy)) {
            lastByWeibo.setVisibility(View.VISIBLE);
        } else if ("qq".equals(lastThirdAuthLoginBy)) {
            lastByQq.setVisibility(View.VISIBLE);
        }
    }


    /**
     * These helpers set each given view to VISIBLE or GONE, which keeps the mode branches of
     * updateLoginState to a single line each.
     */
    private void showViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hideViews(View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    private void setupBindPhoneTip() {
        // Listeners are attached even when the tip ends up hidden, so a later call that shows the
        // tip needs no extra wiring.
        bindingPhoneLayout.setOnClickListener(this::onBindPhoneClick);
        closeBindPhoneTip.setOnClickListener(this::onCloseBindPhoneClick);
        /*
        showAsTip 有两点要同时满足：
        1 绑定手机状态为 未绑定
        2 本地保存的 记录 ，未点击 “取消” 按钮
         */
        boolean bound = AccountManager.getInstance().getBindInfo().isPhoneBound();
        boolean canceled = AppPreferences.getKeyBindingPhoneReminderCanceled(false);
        if (bound || canceled) {
            bindingPhoneLayout.setVisibility(View.GONE);
        } else {
            bindingPhoneLayout.setVisibility(View.VISIBLE);
        }

    }

    private void onBindPhoneClick(View view) {
        Intent intent = new Intent();
        intent.setClass(this, VerifyPhoneNumActivity.class);
        intent.putExtra("extra_verify_phone_intent", 3);
        startActivity(intent);

        // Opening verification counts as dismissing the reminder, so the tip stays hidden on later
        // screens even if binding is not finished.
        AppPreferences.setKeyBindingPhoneReminderCanceled(true);
        bindingPhoneLayout.setVisibility(View.GONE);
    }

    private void onCloseBindPhoneClick(View view) {
        bindingPhoneLayout.setVisibility(View.GONE);
        AppPreferences.setKeyBindingPhoneReminderCanceled(true);
    }

    private void fetchUserInfo() {
        if (!AccountManager.getInstance().isGuest()) {
            ApiManager.peekInstance();
            // On success the user is saved to UserRepository, so later updateLoginState calls read
            // the fresh copy. On failure the cached data stays on screen and an error toast
            // appears.
            ApiManager.getHttpClient().getUserInfo(AccountManager.getInstance().getCurrentUserId(),
                    new ClientCallback<User>(this) {
                        @Override
                        public void onFailure(SNBFClientException error) {
                            ToastUtils.showError(error);
                        }

                        @Override
                        public void onSuccess(User u) {
                            UserRepository.getInstance().saveUser(u);
                            user = u;
                            bindUserInfo();
                        }
                    });
        }
    }

    private void bindUserInfo() {
        if (user != null) {
            screenName.setText(user.getScreenName());

            // Posting to the view defers the icon update until after layout, so
            // updateVerifiedIcons measures the new screen name rather than the old one.
            screenName.post(this::updateVerifiedIcons);
            userDescription.setText(SNBHtmlUtil.parseHtml(user.getDescription(), this));
            profileView.loadImage(user.getProfileImageWidth_100());

            // Status, follower and following counts go through NumberFormatUtil, while the cube
            // count is shown as a plain integer.
            statusCount.setText(NumberFormatUtil.format(user.getStatusesCount()));
            followerCount.setText(NumberFormatUtil.format(user.getFollowersCount()));
            followCount.setText(NumberFormatUtil.format(user.getFriendsCount()));
            cubeCount.setText(String.valueOf(user.getCubeCount()));
        }
    }

    private void updateVerifiedIcons() {
        verifyImage.setShowRealName(true);
        // The icons get the width left beside the name. With a 600px container and a 420px name,
        // maxWidth is 180px.
        int maxWidth = this.nameContainer.getMeasuredWidth() - this.screenName.getMeasuredWidth();

        verifyImage.setMaxWidth(maxWidth);
        verifyImage.setVerifiedFlags(user.getVerifiedFlags());
    }

    @OnClick({R.id.login_more, R.id.rl_login_more, R.id.rl_login_phone})
    public void clickLoginMore(View view) {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        Bundle bundle = new Bundle();
        if (view.getId() == R.id.rl_login_phone) {
            // Phone row opens LoginActivity with MODE_PHONE; the "more" link and row open it with
            // mode 2.
            bundle.putInt("extra_mode", LoginActivity.MODE_PHONE);
        } else {
            bundle.putInt("extra_mode", 2);
        }

        // extra_ignore_storage_mode is set so LoginActivity uses the extra_mode chosen here rather
        // than a stored mode.
        bundle.putBoolean("extra_ignore_storage_mode", true);
        intent.putExtras(bundle);
        startActivity(intent);
        // Leaving for LoginActivity drops the WeChat receiver, so a result it delivers is no
        // longer handled here. Tapping the WeChat row registers it again.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(wechatLoginReceiver);

        TrackEvent event = null;
        // The "more" link and the "more" row both log action 17, and the phone row logs 13.
        switch (view.getId()) {
            case R.id.login_more:
                event = new TrackEvent(3000, 17);
                break;
            case R.id.rl_login_more:
                event = new TrackEvent(3000, 17);
                break;
            default:
                event = new TrackEvent(3000, 13);
                break;
        }

        event.putParam("Source", loginMode == modeSecond ? "three" : "four");
        EventTracker.track(event);
    }

    @OnClick(R.id.user_status)
    public void userStatus() {
        // The user may still be null when this is tapped, and it is passed on unchecked.
        Intent intent = new Intent(this, UserProfileActivity.class);
        intent.putExtra("extra_user", user);
        startActivity(intent);
        EventTracker.track(new TrackEvent(3000, 7));
    }

    @OnClick(R.id.user_followers)
    public void userFollowers() {
        Intent intent = new Intent(this, UserListActivity.class);
        intent.putExtra("extra_list_type", 2);
        intent.putExtra("extra_user", user);
        startActivity(intent);
        EventTracker.track(new TrackEvent(3000, 9));
    }

    @OnClick(R.id.user_follows)
    public void userFollows() {
        Intent intent = new Intent(this, UserFollowingActivity.class);
        intent.putExtra("extra_list_type", 1);
        intent.putExtra("extra_user", user);
        startActivity(intent);
        EventTracker.track(new TrackEvent(3000, 8));
    }

    @OnClick(R.id.user_cubes)
    public void userCubes() {
        Intent intent = new Intent(this, CubeListActivity.class);
        intent.putExtra("extra_user", user);
        startActivity(intent);
        EventTracker.track(new TrackEvent(3000, 10));
    }


    @Override
    public void onBackPressed() {
        // 如果刚执行过主题切换
        if (this.isThemeChanged) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to LoginHelper so the third-party login flows started
        // from the row clicks can finish.
        loginHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(userInfoReceiver);
        LocalBroadcastManager.getInstance(getApplication()).unregisterReceiver(loggedInReceiver);
        if (wechatLoginReceiver != null)
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(wechatLoginReceiver);

        //destroy verifier
        GeetestVerifier.getInstance().destroy();
    }

    private BroadcastReceiver userInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Takes the user from the broadcast when it carries one. Passing false skips
            // re-evaluating the bind-phone tip.
            if (intent != null && intent.getExtras() != null)
                user = intent.getExtras().getParcelable("user_key");
            updateLoginState(false);
        }

    };

    private BroadcastReceiver loggedInReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The header is refreshed at once, while the menu and the bind-phone tip are refreshed
            // a second later, both through the main-thread scheduler.
            updateLoginState(false);

            /*
            登录成功后刷新菜单配置
             */
            scheduleMenuRefresh();

            scheduleBindPhoneTipRefresh();

        }

        private void scheduleBindPhoneTipRefresh() {

            // The one-second delay lets the account's bind info be in place before
            // setupBindPhoneTip reads isPhoneBound.
            ThreadUtils.mainThreadScheduler.postDelayed(this::refreshBindPhoneTip, 1, TimeUnit.SECONDS);

        }

        private void refreshBindPhoneTip() {

            setupBindPhoneTip();

        }
    };

    @Override
    protected void initAppRouter() {
        // In night mode only the night style is applied. The base router runs only for day mode.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }

    private BroadcastReceiver wechatLoginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Receives the "wechat_intent_login" broadcast registered in onLoginWeixinClick and
            // passes it to LoginHelper to complete the WeChat login.
            loginHelper.handleWechatIntent(intent);
        }
    };
}

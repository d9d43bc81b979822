package com.sollenex.android.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.RxEventBus;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.startup.StartupNoticeLauncher;
import com.sollenex.android.common.widget.SnowBallTabHost;
import com.sollenex.android.publictimeline.core.PublicTimelineFragmentV2;
import com.sollenex.android.stock.fragment.PortfolioFragment;
import com.sollenex.android.stock.fund.FundTabFragment;
import com.sollenex.android.community.widget.SNBBottomNoticeView;
import com.sollenex.android.message.MessageHelper;
import com.sollenex.android.trade.UpdateSimulateAccountBroadcastReceiver;
import com.sollenex.android.trade.fragment.BrokerManagerFragment;
import com.sollenex.temp.AppBaseActivity;
import com.sollenex.temp.BaseFragment;

import butterknife.ButterKnife;
import butterknife.Unbinder;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * The main screen: the app's top-level screens in bottom tabs, the unread-message badge and
 * notice, and the entry that other screens reach with extras (a tab to show, the trade account to
 * open, a login still due).
 */
public class MainActivity extends AppBaseActivity {

    public static final String TAB_HOME = "home";
    public static final String TAB_PORTFOLIO = "portfolio";
    public static final String TAB_MARKET = "market";
    public static final String TAB_TRADE = "trade";

    /** Opens the trade tab, with the account of "arg_tid_sdk_broker_to_show" when given. */
    public static final int NOTIFICATION_TRADE = 9;
    /** Started under another screen (an ad's link): keeps the current tab. */
    public static final int NOTIFICATION_UNDER_LINK = 6;

    private static final String MESSAGE_CENTER = "com.sollenex.android.community.CommentReceiveActivity";

    private static final long EXIT_INTERVAL = 2000;

    /**
     * The index of the tab in front; screens opened from the main screen report it as their
     * source.
     */
    public static int comeFromTab = 0;

    SnowBallTabHost tabHost;
    TextView messageNotice;
    SNBBottomNoticeView bottomMessageNotice;

    private Unbinder unbinder;
    private Subscription unreadSubscription;
    private long lastBackTime;
    private int unreadCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();
        unbinder = ButterKnife.bind(this);
        setupTabs();
        bottomMessageNotice.setOnNoticeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessageCenter();
            }
        });
        unreadSubscription = RxEventBus.unreadCountSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer count) {
                        showUnreadCount(count == null ? 0 : count);
                    }
                });
        // The simulated accounts are fetched again whenever the app asks for it; the receiver
        // lives as long as the main screen, which unregisters it in onDestroy.
        UpdateSimulateAccountBroadcastReceiver simulateAccountReceiver = new UpdateSimulateAccountBroadcastReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(simulateAccountReceiver,
                new IntentFilter("com.sollenex.android.action.updateSimulateAccountList"));
        setBroadcastReceiver(simulateAccountReceiver);
        if (savedInstanceState != null) {
            showTab(savedInstanceState.getString("current_tab", TAB_HOME));
        }
        handleIntent(getIntent());
        StartupNoticeLauncher.INSTANCE.checkAndShow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    /** The unread counts are checked on start and on each return to the main screen. */
    @Override
    protected void onResume() {
        super.onResume();
        MessageHelper.check();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("current_tab", tabHost.getCurrentTabTag());
    }

    private void setupTabs() {
        tabHost.setup(this, getSupportFragmentManager(), R.id.main_tab_content);
        addTab(TAB_HOME, R.string.main_tab_home, R.drawable.main_tab_home, PublicTimelineFragmentV2.class);
        addTab(TAB_PORTFOLIO, R.string.main_tab_portfolio, R.drawable.main_tab_portfolio, PortfolioFragment.class);
        addTab(TAB_MARKET, R.string.main_tab_market, R.drawable.main_tab_market, FundTabFragment.class);
        addTab(TAB_TRADE, R.string.main_tab_trade, R.drawable.main_tab_trade, BrokerManagerFragment.class);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                comeFromTab = tabHost.getCurrentTab();
                getSupportFragmentManager().executePendingTransactions();
                Fragment fragment = tabHost.getCurrentFragment();
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onTabSelected();
                }
            }
        });
        tabHost.setOnTabReselectedListener(new SnowBallTabHost.OnTabReselectedListener() {
            @Override
            public void onTabReselected(String tabId) {
                Fragment fragment = tabHost.getCurrentFragment();
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).scrollToTopAndRefresh();
                }
            }
        });
        comeFromTab = tabHost.getCurrentTab();
    }

    private void addTab(String tag, int title, int icon, Class<? extends Fragment> screen) {
        View indicator = LayoutInflater.from(this).inflate(R.layout.main_tab_indicator, tabHost.getTabWidget(), false);
        ((TextView) indicator.findViewById(R.id.main_tab_title)).setText(title);
        ((ImageView) indicator.findViewById(R.id.main_tab_icon)).setImageResource(icon);
        Bundle args = new Bundle();
        args.putString(MainTabPlaceholderFragment.ARG_TITLE, getString(title));
        tabHost.addTab(tag, indicator, screen, args);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String tab = intent.getStringExtra("extra_tab");
        int notification = intent.getIntExtra("extra_notification", 0);
        if (notification == NOTIFICATION_TRADE) {
            tab = TAB_TRADE;
        }
        if (tab != null) {
            showTab(tab);
        }
        if (intent.getBooleanExtra("extra_need_login", false)) {
            LoginRouter.openLogin(this, false);
        }
    }

    /**
     * Brings the tab with this tag to the front; an unknown tag changes nothing.
     */
    public void showTab(String tag) {
        int index = tabHost.indexOfTab(tag);
        if (index >= 0) {
            tabHost.setCurrentTab(index);
            comeFromTab = tabHost.getCurrentTab();
        }
    }

    public String getCurrentTabTag() {
        return tabHost.getCurrentTabTag();
    }

    /**
     * Opens the received messages and clears the unread notices.
     */
    public void openMessageCenter() {
        RxEventBus.unreadCountSubject.onNext(0);
        Intent intent = new Intent();
        intent.setClassName(this, MESSAGE_CENTER);
        try {
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } catch (ActivityNotFoundException e) {
            // A build without the messages screen says so instead of failing.
            ToastUtils.show(getString(R.string.main_messages_unavailable));
        }
    }

    void showUnreadCount(int count) {
        int previous = unreadCount;
        unreadCount = count;
        if (count <= 0) {
            messageNotice.setVisibility(View.GONE);
            bottomMessageNotice.hide();
            return;
        }
        messageNotice.setText(count > 99 ? "99+" : String.valueOf(count));
        messageNotice.setVisibility(View.VISIBLE);
        // The bar tells of the messages whenever their count changes.
        if (count != previous) {
            bottomMessageNotice.show(getString(R.string.main_new_messages, count));
        }
    }

    /**
     * Back on another tab returns to the first one; on the first tab, a second Back within two
     * seconds leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (tabHost.getCurrentTab() != 0) {
            tabHost.setCurrentTab(0);
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastBackTime > EXIT_INTERVAL) {
            lastBackTime = now;
            ToastUtils.show(getString(R.string.main_press_again_to_exit));
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (unreadSubscription != null) {
            unreadSubscription.unsubscribe();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }

    @Override
    protected boolean supportsSwipeBack() {
        return false;
    }

    @Override
    public boolean usesActionBar() {
        return false;
    }
}

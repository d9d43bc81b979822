/*
 * Shows the user's trade accounts in three stacked sections (logged-in broker accounts, account
 * openings in progress, and other brokers available for login) and lets the user log out, delete
 * opening records or start a broker login. Local accounts come from TradeHelper2 when the view is
 * created, while the third section is filled later from a server broker list. Both paths end in
 * renderAccountSection, which rebuilds a section's container from scratch out of
 * createAccountItemView rows. brokerAccounts and semiTradeAccounts are shared between rendering
 * and removeAccount, which edits them and re-renders, and changes are announced to other screens
 * by local broadcasts.
 */
package com.sollenex.android.trade.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.image.view.NetImageView;
import com.sollenex.android.R;
import com.sollenex.android.base.AccountGate;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.common.widget.banner.util.DisplayUtils;
import com.sollenex.android.base.util.DrawableUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeHelper2;
import com.sollenex.android.trade.TradeUrls;
import com.sollenex.android.trade.broker.bind.TradeUrlBinder;
import com.sollenex.android.trade.model.SemiTradeAccount;
import com.sollenex.android.trade.model.TradeAccount;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.temp.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Description: 交易账户管理页
 */
public class BrokerManagerFragment extends BaseFragment {
    /**
     * Bound by ButterKnife in onCreateView; each section has a title and container pair that
     * renderAccountSection shows or hides together.
     */
    @BindView(R.id.logon_title)
    TextView logonTitleTv;
    @BindView(R.id.logon_list)
    LinearLayout logonListContainer;
    @BindView(R.id.opening_title)
    TextView openingTitleTv;
    @BindView(R.id.opening_list)
    LinearLayout openingListContainer;
    @BindView(R.id.login_more_title)
    TextView loginMoreTitleTv;
    @BindView(R.id.login_more_list)
    LinearLayout loginMoreListContainer;
    @BindView(R.id.open_account)
    TextView openAccountTv;
    @BindView(R.id.trade_agreement)
    TextView tradeAgreementTv;
    /**
     * Created in onCreate from the fragment context and reused to inflate every list row.
     */
    private LayoutInflater layoutInflater = null;
    /**
     * Section 1 accounts: the non-SemiTradeAccount entries plus TradeHelper2's extra accounts,
     * rebuilt on each loadAccounts call and edited in place by removeAccount.
     */
    private List<TradeAccount> brokerAccounts = null;
    /**
     * Section 2 list; loadAccounts puts only SemiTradeAccount instances here, which
     * createAccountItemView relies on when it casts section 2 items.
     */
    List<TradeAccount> semiTradeAccounts = null;//开户状态
    /**
     * Set only when the arg_from argument equals "cubeflyorder"; requestBrokerList then leaves SDK
     * accounts out of the third section.
     */
    private boolean fromCubeflyOrder = false;//是否从 cubeflyorder 进入

    private OnClickListener openAccountClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            //开户流程
            String url = TradeUrls.openAccountUrl("snb_from=broker_config");
            UrlRouter.route(url, getContext());
        }
    };
    private OnClickListener tradeAgreementClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            //交易协议
            String url = UrlBuilder.buildUrl("/law/broker-trade");
            UrlRouter.route(url, getContext());
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the help item appears.
        setHasOptionsMenu(true);
        setTitleRes(R.string.trade_brokers_manager);
        layoutInflater = LayoutInflater.from(getContext());
        // The argument is optional; without the key neither the flag nor the tracking event is
        // touched, and any other value is reported as the snb_from property.
        if (getArguments() != null && getArguments().containsKey("arg_from")) {
            String from = getArguments().getString("arg_from");
            if ("cubeflyorder".equals(from))//从 cubeflyorder 进入时，其他券商列表不显示 SDK 券商
            {
                fromCubeflyOrder = true;
            } else {
                TrackEvent trackEvent = new TrackEvent(1526, 1);
                trackEvent.addProperty("snb_from", from);
                EventTracker.track(trackEvent);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trade_broker_manager, container, false);
        // Binds the @BindView fields to this view; it has to happen before onViewCreated renders
        // any section.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        openAccountTv.setOnClickListener(openAccountClickListener);
        tradeAgreementTv.setOnClickListener(tradeAgreementClickListener);

        // Local accounts render synchronously first; the server request fills section 3 later,
        // when its callback runs.
        loadAccounts();
        requestBrokerList();
    }

    private void loadAccounts() {
        // Fresh lists on each call, so reloadAccounts replaces the earlier results instead of
        // appending to them.
        semiTradeAccounts = new ArrayList<>();
        brokerAccounts = new ArrayList<>();

        List<TradeAccount> tempAccounts = TradeHelper2.getTradeAccounts();

        for (TradeAccount tradeAccount : tempAccounts) {
            if (tradeAccount instanceof SemiTradeAccount) {
                semiTradeAccounts.add(tradeAccount);
            } else {
                brokerAccounts.add(tradeAccount);
            }
        }


        // Extra accounts always land in section 1, after the ones from getTradeAccounts.
        brokerAccounts.addAll(TradeHelper2.getExtraTradeAccounts());

        showAccountList(1, brokerAccounts);
        showAccountList(2, semiTradeAccounts);
    }

    /**
     * 请求 证券商信息列表
     */
    private void requestBrokerList() {
        // The parsed brokers are rendered directly and not kept in a field, so section 3 only
        // changes when another request is made.
        ApiManager.getHttpService().fetchTradeBrokers(new ClientCallback<JsonArray>(this) {
            @Override
            public void onResponse(JsonArray o) {
                List<TradeAccount> more_login_brokers = new ArrayList<>();

                Map<String, String> minVersionMap = new HashMap<>();
                for (JsonElement jsonElement : o) {
                    JsonObject jObj = jsonElement.getAsJsonObject();
                    TradeAccount account = TradeHelper2.parseTradeAccount(jObj);

                    // Only the tid "ZTZQ" gets its bind URL rewritten through TradeUrlBinder
                    // before rendering.
                    if ("ZTZQ".equals(account.getTid())) {//兼容逻辑
                        account.getTradeBroker().setBindUrl(TradeUrlBinder.wrapBindUrl(BrokerManagerFragment.this.getContext(),
                                account.getTradeBroker().getBindUrl()));
                    }

                    // Records the server's minimum app version per tid; brokers without
                    // min_xq_version get no entry, and a repeated tid overwrites the earlier
                    // value.
                    if (!JsonUtils.isNull(jObj, "min_xq_version")) {
                        minVersionMap.put(account.getTid(), jObj.get("min_xq_version").getAsString());
                    }


                    // An account with an empty aid takes its tid as aid.
                    if (TextUtils.isEmpty(account.getAid())) {
                        account.setAid(account.getTid());
                    }
                    if (fromCubeflyOrder) {
                        if (!account.isSDKAccount()) {
                            more_login_brokers.add(account);
                        }
                    } else {
                        more_login_brokers.add(account);
                    }
                }

                // Rendered even when the array is empty, in which case the section's title and
                // container are hidden.
                renderAccountSection(3, more_login_brokers, minVersionMap);
            }

            @Override
            public void onErrorResponse(SNBFClientException e) {
                ToastUtils.handleException(e);
            }
        });
    }


    /***
     * 显示 现有的（已登陆）信息 section类型，1 已登陆，2 开户中，3 登陆其他券商
     * @param section 区块类型
     * @param tradeAccounts 要显示的账户
     */
    private void showAccountList(int section, List<TradeAccount> tradeAccounts) {
        // No version map is passed, so every row in this section gets the app's own version name
        // as its minimum; only section 3 clicks read that value.
        renderAccountSection(section, tradeAccounts, null);
    }

    /***
     * 显示现有的（已登陆）信息 section类型，1 已登陆，2 开户中，3 登陆其他券商； minVersion 为需求的最小版本号
     * @param section 区块类型
     * @param tradeAccounts 要显示的账户
     * @param minVersion：该类型券商需求的 最小的版本号 key 为 tid
     */
    private void renderAccountSection(int section, List<TradeAccount> tradeAccounts, Map<String, String> minVersion) {
        TextView currentTitleTV = null;
        LinearLayout currentListContainer = null;
        // Any section value other than 1 or 2 selects the "login other brokers" views.
        if (section == 1) {
            currentTitleTV = logonTitleTv;
            currentListContainer = logonListContainer;
        } else if (section == 2) {
            currentTitleTV = openingTitleTv;
            currentListContainer = openingListContainer;
        } else {
            currentTitleTV = loginMoreTitleTv;
            currentListContainer = loginMoreListContainer;
        }

        int visible = View.VISIBLE;
        // A null or empty list hides both the title and the container; the container is still
        // cleared, so rows from a previous render do not linger.
        if (tradeAccounts != null && tradeAccounts.size() > 0) {
            visible = View.VISIBLE;
        } else {
            visible = View.GONE;
        }
        currentTitleTV.setVisibility(visible);
        currentListContainer.setVisibility(visible);

        currentListContainer.removeAllViews();
        if (visible == View.GONE) {
            return;
        }
        for (int i = 0; i < tradeAccounts.size(); i++) {
            TradeAccount account = tradeAccounts.get(i);

            // The minimum version is the map entry for the account's tid when there is one,
            // otherwise the running app's version name, which the version check does not treat as
            // newer than the app.
            View listItem = createAccountItemView(section, account, currentListContainer, minVersion != null && minVersion.containsKey(account.getTid()) ? minVersion.get(account.getTid()) : AccountGate.getInstance().getVersionName(getContext()));
            currentListContainer.addView(listItem);

            // Dividers go only between rows: three accounts get two dividers.
            if (i != tradeAccounts.size() - 1) {
                currentListContainer.addView(createDivider());
            }
        }
    }

    /**刷新交易账户列表
     *
     */
    public void reloadAccounts(){
        loadAccounts();
        // Only the local lists are reloaded; section 3 keeps what the last server response
        // rendered, and the broadcast uses the application context rather than the fragment's.
        Intent intent = new Intent("com.sollenex.android.action.updateBrokerList");
        LocalBroadcastManager.getInstance(AppEngine.getInstance().getAppContext()).sendBroadcast(intent);
    }

    /***
     * 创建列表项
     * @param section 区块类型
     * @param account 对应账户
     * @param parent 列表容器
     * @param minXQVersion 该券商需求的最小版本号
     * @return 列表项 View
     */
    private View createAccountItemView(final int section, final TradeAccount account, final ViewGroup parent, final String minXQVersion) {
        View listItemView = layoutInflater.inflate(R.layout.trade_broker_manager_list_item, parent, false);
        NetImageView iconIv = listItemView.findViewById(R.id.broker_logo);
        TextView nameTV = listItemView.findViewById(R.id.broker_name);
        TextView subTV = listItemView.findViewById(R.id.broker_account);
        TextView statusTV = listItemView.findViewById(R.id.opening_status);
        ImageView delIcon = listItemView.findViewById(R.id.delete);

        iconIv.setImageUrl(account.getTradeBroker().getTraderLogo());
        nameTV.setText(account.getTradeBroker().getTraderName());
        // Section 1 shows the real account id when there is one, plus a fixed "logged in" status.
        if (section == 1) {
            //显示
            if (!TextUtils.isEmpty(account.getRealAccountId())) {
                subTV.setVisibility(View.VISIBLE);
                subTV.setText(account.getRealAccountId());
            } else {
                subTV.setVisibility(View.GONE);
            }

            statusTV.setVisibility(View.VISIBLE);
            statusTV.setText("已登录");
        } else if (section == 2) {

            // The cast holds because section 2 only receives semiTradeAccounts from loadAccounts.
            SemiTradeAccount semiTradeAccount = (SemiTradeAccount) account;

            statusTV.setText(semiTradeAccount.getStatusName());
            subTV.setText(semiTradeAccount.getStatusMsg());

            // Statuses other than PENDING get yellow text and an orange outline; PENDING keeps the
            // layout's default styling.
            if (semiTradeAccount.getStatus() != SemiTradeAccount.Status.PENDING) {
                statusTV.setTextColor(ResourceUtils.getColor(R.color.primary_yellow));
                DrawableUtils.setBackground(statusTV, ResourceUtils.getDrawable(R.drawable.orange_stroke_bg));
            }

            // 5dp horizontal and 2dp vertical padding, converted to pixels, is applied to the
            // status label of every section 2 row.
            int leftPadding = (int) DisplayUtils.dp2px(5f);
            int topPadding = (int) DisplayUtils.dp2px(2f);
            statusTV.setPadding(leftPadding, topPadding, leftPadding, topPadding);


            statusTV.setVisibility(View.VISIBLE);
        } else {
            //第三方的隐藏
            statusTV.setVisibility(View.GONE);
            subTV.setVisibility(View.GONE);
        }

        // Sections 1 and 2 get a close icon that opens a confirmation dialog; section 3 gets a
        // forward arrow and no delete action.
        if (section == 1 || section == 2) {
            delIcon.setImageDrawable(ResourceUtils.getAttrDrawable(R.attr.attr_timeline_icon_close, getActivity()));
            delIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title, content, btnText;
                    // Accounts with a successful bond status are logged out; any other account is
                    // handled as an opening record and cast to SemiTradeAccount for its status
                    // message.
                    if (account.isSuccessBondStatus()) {
                        title = String.format("确认登出%s?", account.getTradeBroker().getTraderName());

                        btnText = "登出";
                        String realAccountId = "";
                        // A non-empty real account id is wrapped in parentheses for the message;
                        // otherwise the placeholder is filled with an empty string.
                        if (!TextUtils.isEmpty(account.getRealAccountId())) {
                            realAccountId = "(" + account.getRealAccountId() + ")";
                        }

                        // The tid "PAMID" gets the longer warning in the dialog content.
                        if ("PAMID".equals(account.getTid())) {
                            content = String.format("登出%s后如您开通了实盘组合也将随之关停且无法恢复，请您确认是否登出。", realAccountId);
                        } else {
                            content = String.format("登出%s后您需要输入账户信息再次登录", realAccountId);
                        }
                    } else {
                        title = String.format("确认删除开户记录?");
                        content = ((SemiTradeAccount) account).getStatusMsg();
                        btnText = getString(R.string.del_cal);
                    }

                    new MaterialDialog.Builder(getContext()).title(title).content(content)
                            .positiveText(btnText)
                            .negativeText(R.string.cancel)
                            .onAny(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                    // onAny fires for every button, so only the positive action
                                    // removes the account; cancel does nothing.
                                    if (dialogAction == DialogAction.POSITIVE) {
                                        removeAccount(account);

                                    }
                                }
                            }).show();
                }
            });
        } else {
            delIcon.setImageDrawable(ResourceUtils.getAttrDrawable(R.attr.attr_arrow_next, getActivity()));
        }

        listItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a logged-in row does nothing.
                if (section == 1) {
                    //返回
                    return;
                } else if (section == 2) {//
                    // A section 2 record whose status is not PENDING routes to its opening URL; a
                    // PENDING record falls through and, because the section is not 3, nothing
                    // happens.
                    if (account instanceof SemiTradeAccount && ((SemiTradeAccount) account).getStatus() != SemiTradeAccount.Status.PENDING) {
                        //失败
                        UrlRouter.route(((SemiTradeAccount) account).getOpeningUrl(), getContext());
                        return;
                    }
                }

                if (section == 3) {
                    /**
                     * 连接或登录其他券商
                     */
                    String version = AccountGate.getInstance().getVersionName(getContext());
                    // A suffix after "-" is dropped before comparing, e.g. "5.2.1-beta" becomes
                    // "5.2.1".
                    if (version.contains("-")) {
                        version = version.split("-")[0];
                    }

                    // If the broker's minimum version is newer than the app, an information dialog
                    // is shown and the login stops here; the dialog's button listener ignores the
                    // click.
                    if (isVersionOlder(version, minXQVersion)) {
                        String tipMsg = String.format("当前的Acme App版本%s过低，不支持%s登录交易，请升级至%s及以上版本。", version, account.getTradeBroker().getTraderName(), minXQVersion);
                        CommonDialog dialog = CommonDialog.create(getActivity(), new CommonDialog.OnButtonClickListener() {
                            @Override
                            public void click(CommonDialog dialog, int which) {
                                //ignore
                            }
                        }).title(getString(R.string.tip)).message(tipMsg).confirmText(getString(R.string.confirm));
                        dialog.show();
                        return;
                    }


                    // The click is tracked before the sign-in check, so it is recorded even when
                    // LoginRouter sends the user to sign in and the handler returns.
                    TrackEvent trackEvent = new TrackEvent(1526, 1);
                    trackEvent.addProperty("tid", account.getTid());
                    EventTracker.track(trackEvent);

                    // SDK 券商交给 MainActivity 处理，其他通过统一的入口登录。
                    if (LoginRouter.redirectToLoginIfNeeded(getActivity())) {
                        return;
                    }

                    // SDK brokers are handed to MainActivity with the account as an extra and
                    // FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing MainActivity in the
                    // task are cleared.
                    if (account.isSDKAccount()) {
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        intent.putExtra("extra_notification", MainActivity.NOTIFICATION_TRADE);
                        intent.putExtra("arg_tid_sdk_broker_to_show", account);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        return;
                    }
                    // Non-SDK brokers go through TradeHelper2's common login entry.
                    TradeHelper2.loginTradeAccount(account, getActivity(), null, 1);
                }
            }
        });


        return listItemView;
    }

    /**
     * 判断是否版本 older
     * @param version 当前版本
     * @param compareToVersion 要比较的版本
     * @return version 低于 compareToVersion 时为 true
     */
    private boolean isVersionOlder(String version, String compareToVersion) {
        // A null or empty minimum means there is no restriction.
        if (TextUtils.isEmpty(compareToVersion)) {
            return false;
        }
        try {
            // Dot-separated parts are compared as integers from the left; e.g. app "3.12" against
            // minimum "3.10.1": 3 equals 3, then 10 < 12 returns false.
            String versionArr[] = version.split("\\.");
            String compareToVersionArr[] = compareToVersion.split("\\.");

            int minLen = Math.min(compareToVersionArr.length, versionArr.length);

            for (int i = 0; i < minLen; i++) {
                if (Integer.parseInt(compareToVersionArr[i]) > Integer.parseInt(versionArr[i])) {
                    return true;
                } else if (Integer.parseInt(compareToVersionArr[i]) < Integer.parseInt(versionArr[i])) {
                    return false;
                }
            }

            // When all shared parts are equal, the minimum is newer only if it has more parts;
            // e.g. app "3.10" against "3.10.1" gives 3 > 2, so true.
            return compareToVersionArr.length > versionArr.length;
        } catch (Exception e) {
        }

        // A part that is not an integer makes parseInt throw, and that exception is caught here,
        // so such versions return false and do not block login.
        return false;
    }

    private View createDivider() {
        View divider = new View(getContext());
        // A one-pixel-high line spanning the width, inset 16dp on the left.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        layoutParams.setMargins((int) DisplayUtils.dip2px(getContext(), 16f), 0, 0, 0);
        divider.setLayoutParams(layoutParams);
        divider.setBackgroundColor(ResourceUtils.getAttrColor(R.attr.attr_toolbar_line_color, getActivity()));
        return divider;
    }

    /***
     * 删除交易账户
     * @param account 要删除的账户
     */
    private void removeAccount(final TradeAccount account) {
        // SDK accounts are removed from the list at once with no server call; MainActivity's side
        // is told through the removeSDKTradeAccount broadcast, and the removal is also posted to
        // the event log.
        if (account.isSDKAccount()) {
            brokerAccounts.remove(account);
            showAccountList(1, brokerAccounts);
            //广播出去让 Main 处理
            Intent intent = new Intent("com.sollenex.android.action.removeSDKTradeAccount");
            intent.putExtra("extra_trade_account", account);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            reportAccountRemoval(account.getTid());
        } else {
            String mobileId = null;
            String aid = null;
            // Opening records are identified to the server by mobile id and other accounts by aid;
            // the one not used is passed as null.
            if (account instanceof SemiTradeAccount) {
                mobileId = ((SemiTradeAccount) account).getMobileId();
            } else {
                aid = account.getAid();
            }

            ApiManager.getHttpService().removeTradeAccount(aid, account.getTid(), mobileId,
                    new ClientCallback<JsonPrimitive>(this) {
                        @Override
                        public void onResponse(JsonPrimitive jsonPrimitive) {
                            // The list only changes after the server confirms; on error the row
                            // stays and a toast is shown.
                            if (account instanceof SemiTradeAccount) {
                                semiTradeAccounts.remove(account);
                                showAccountList(2, semiTradeAccounts);
                            } else {
                                brokerAccounts.remove(account);
                                showAccountList(1, brokerAccounts);
                            }
                            //call my main to update Trader list
                            Intent intent = new Intent("com.sollenex.android.action.updateBrokerList");
                            LocalBroadcastManager.getInstance(BrokerManagerFragment.this.getContext()).sendBroadcast(intent);
                        }

                        @Override
                        public void onErrorResponse(SNBFClientException exception) {
                            ToastUtils.handleException(exception);
                        }
                    });

        }
        // This event is tracked in both branches right after the request is sent, so it is
        // recorded even if the server removal later fails.
        TrackEvent trackEvent = new TrackEvent(1526, 2);
        trackEvent.addProperty("tid", account.getTid());
        EventTracker.track(trackEvent);


    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Always shown in the toolbar; onOptionsItemSelected matches its id.
        menu.add(Menu.NONE, R.id.action_right_nav_button, Menu.NONE, "帮助中心").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item is consumed here by routing to the help page; any other item goes to the
        // superclass.
        if (item.getItemId() == R.id.action_right_nav_button) {
            String url = "https://broker.example/help";
            UrlRouter.route(url, getContext());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 上报删除证券商数据
     *
     * @param broker 券商 tid
     */
    private void reportAccountRemoval(String broker) {
        long userId = AccountManager.getInstance().getUserId();
        long threadTime = System.currentTimeMillis();
        int eventId = 1526;
        int type = 2;
        // The key joins user id, current millis, event id and type with "|", e.g. user 42 gives
        // "42|<millis>|1526|2"; the value is the tid wrapped in a JSON object.
        String key = String.format("%s|%s|%s|%s", userId, threadTime, eventId, type);
        JsonObject value = new JsonObject();
        value.addProperty("tid", broker);

        // An exception thrown by the call and an error response both end in ToastUtils; a
        // successful response is ignored.
        try {
            ApiManager.getHttpService().postEventLog(key, GsonProvider.getGson().toJson(value), new HttpCallback<JsonObject>() {
                @Override
                public void onErrorResponse(SNBFClientException e) {
                    ToastUtils.handleException(e);
                }

                @Override
                public void onResponse(JsonObject result) {
                }
            });
        } catch (Exception e) {
            ToastUtils.handleException(e);

        }
    }
}

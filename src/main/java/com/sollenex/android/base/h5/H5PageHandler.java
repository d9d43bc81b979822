/*
 * Connects an embedded H5 page to native Android features for its JavaScript: action bar and
 * menus, back handling, sharing, image picking, ID card scanning, the WebView file chooser,
 * permission requests, login, video verification, and Alipay or WeChat payment. Most JS-triggered
 * actions build an H5Event, store it in pendingEvents by id through putPendingEvent, start an
 * activity, SDK or broadcast flow, and later route the outcome through onEventResult.
 * onEventResult removes the stored request and calls the success, cancel or error JS callback
 * named in that request's original JSON. The host must call onActivityAttached, onWebViewReady,
 * onHostAttached and onViewAttached before any method that uses webActivity, webView, jsBridge or
 * floatingMenu. onDestroy unregisters receivers, stops payment polling and sets activity to null,
 * and most entry points then return early.
 */
package com.sollenex.android.base.h5;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.megvii.idcardlib.IDCardScanActivity;
import com.pakh.video.sdk.PAKHVideoSdk;
import com.rensara.design.web.SnowballWebView;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.sollenex.android.R;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.base.AccountGate;
import com.sollenex.android.base.ApiManager;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.http.Settings;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.ActivityUtils;
import com.sollenex.android.base.util.ClipboardHelper;
import com.sollenex.android.base.util.DeviceUtils;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.EscapeUtils;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.client.ClientCallback;
import com.sollenex.android.common.MainActivity;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.camera.CameraSetting;
import com.sollenex.android.common.multiImageSelector.MultiImageSelector;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.common.widget.ActionSheet;
import com.sollenex.android.common.widget.CommonDialog;
import com.sollenex.android.common.widget.FloatingActionMenu;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.commonui.widget.LoadingDialog;
import com.sollenex.android.community.RechargeActivity;
import com.sollenex.android.community.model.PayResult;
import com.sollenex.android.community.model.ShareMessage;
import com.sollenex.android.community.model.User;
import com.sollenex.android.cube.model.OrderStatus;
import com.sollenex.android.user.repository.UserRepository;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.trade.TradeUrls;
import com.sollenex.gear.account.AccountManager;
import com.sollenex.gear.common.js.H5Event;
import com.sollenex.gear.common.js.JsBridgeConfig;
import com.sollenex.gear.common.js.JsBridgeManager;
import com.sollenex.gear.common.js.JsMessage;
import com.sollenex.gear.common.js.JsWebHost;
import com.sollenex.gear.common.js.SnowballWebViewActivity;
import com.sollenex.gear.common.js.WebPageSession;
import com.sollenex.gear.common.js.WebViewPresenter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.EasyPermissions;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class H5PageHandler extends WebViewPresenter {
    // 等待回调的事件，以事件 id 为键
    private final SparseArray<H5Event> pendingEvents = new SparseArray<>();
    /**
     * Holds the event last given to onH5Event. onBackPressed reads its cancel and type keys, and
     * onEventResult rewrites its data and behavior before passing it back as the activity result.
     */
    private H5Event currentEvent;
    /**
     * Only onActivityAttached sets this. When the host is a plain Activity attached through
     * onAttach, it stays null and the action bar, logo and close methods return without acting.
     */
    private SnowballWebViewActivity webActivity;
    private SnowballWebView webView;
    private JsWebHost jsBridge;
    private FloatingActionMenu floatingMenu;
    /**
     * Holds the last button requested by setRightNavButton. onCreateOptionsMenu shows it only when
     * the session has no share info.
     */
    private H5PageInfo rightNavItem;
    private Activity activity;
    private Dialog loadingDialog;
    private BroadcastReceiver loginReceiver;
    private BroadcastReceiver cancelLoginReceiver;
    /**
     * Ids of login requests that are waiting for the logged-in or cancel broadcast. Both receivers
     * answer every id in the list and then clear it.
     */
    private final List<Integer> loginEventIds = new ArrayList<>();
    /**
     * Registered for each WeChat payment. It is unregistered by itself when its broadcast arrives,
     * or in onDestroy if it is still set.
     */
    private BroadcastReceiver wechatPayReceiver = null;
    /**
     * Width limit passed to decodeScaledBitmap in onCameraImageResult. openImagePicker overwrites
     * it with the request's maxWidth, or 1100 when the request has none.
     */
    private int maxImageWidth = 1100;
    /**
     * setPayEnv sets this to true. While it is false, startPingAnVideoVerify resets the video SDK
     * environment to 3 before it starts.
     */
    private boolean envSet;
    private TextView titleView;
    /**
     * The periodic order-status poll. stopPolling checks it for null so that only the caller that
     * actually cancels it goes on to report the payment result.
     */
    private Subscription pollSubscription = null;
    /**
     * Counts poll ticks. startPollingOrder resets it to 0 for each payment, and reaching 30 ends
     * the poll as a failure.
     */
    private int pollCount;
    /**
     * A "file:" URI string for the photo file prepared for the camera intent. onActivityResult
     * uses it as the chooser result when the result Intent is null.
     */
    private String cameraImagePath;
    /**
     * The WebView's callback from onShowFileChooser. It is answered and cleared on the 10004
     * result. A new chooser request first answers any still-open callback with null, so the
     * WebView is not left waiting.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * A copy of the video verification request. It is kept in saved state so the 10006 result can
     * still be routed after the activity is recreated.
     */
    private H5Event videoEvent;
    /**
     * JS to run after the next permission result, set by onJsMessage together with
     * permissionDeniedAction. A later request overwrites both.
     */
    private String permissionGrantedAction;
    private String permissionDeniedAction;

    @Override
    public void onAttach(Activity activity) {
        // With a plain activity host only activity is kept, so every feature that needs
        // webActivity stays off.
        this.activity = activity;
    }

    @Override
    public void onActivityAttached(SnowballWebViewActivity activity) {
        this.activity = activity;
        webActivity = activity;
        ActivityUtils.setup(activity, true);
    }

    @Override
    public void onH5Event(H5Event event) {
        // Only the newest event is kept; an earlier one is replaced.
        currentEvent = event;
    }

    @Override
    public void setupActionBar(ActionBar actionBar) {
        // Nothing is set up unless the host is a SnowballWebViewActivity.
        if (webActivity == null)
            return;
        if (actionBar != null) {
            setupTitleView(actionBar);
            webActivity.initActionBar();
            // These calls must come after setupTitleView. Its setDisplayOptions call replaces
            // every display flag with DISPLAY_SHOW_CUSTOM, which would otherwise hide the up
            // arrow.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setElevation(0);
        }
    }

    /**
     * Puts a single-line, centered TextView into the action bar as its custom view; onTitleChanged
     * and onRetry later write into it. Long titles are cut off with an ellipsis at the end, and
     * the text color comes from the current theme attribute.
     */
    private void setupTitleView(ActionBar actionBar) {
        titleView = new TextView(webActivity);
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        titleView.setLayoutParams(lp);
        titleView.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_nav_text_color, activity));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18f);
        titleView.setLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(titleView);
    }

    @Override
    public void onRetry(int resId) {
        // titleView stays null until setupActionBar has run, so title updates that arrive earlier
        // are dropped.
        if (titleView != null)
            titleView.setText(resId);
    }

    @Override
    public void onTitleChanged(CharSequence title) {
        if (titleView != null)
            titleView.setText(title);
    }

    @Override
    public void onViewReady() {
        if (webActivity == null)
            return;
        int logoResId = 0;
        // Matching uses the address without its query string: a URL ending in "?a=1" is compared
        // only on the part before "?". Trade URLs match by prefix, and the other cases only by
        // exact equality.
        String serverHost = currentUrl.split("\\?")[0];
        if (serverHost.startsWith(TradeUrls.getBaseUrl())) {
            logoResId = R.drawable.nav_subbrand_image_hushen;
        } else {
            switch (serverHost) {
                case "https://app.example/f/home":
                    logoResId = R.drawable.nav_subbrand_image_simu;
                    break;
                case "https://www.brokerage.example/":
                    logoResId = R.drawable.nav_subbrand_image_xueying;
                    break;
                case "https://funds.example/my-money":
                    logoResId = R.drawable.nav_subbrand_image_danjuan;
                    break;
                case "https://insurance.app.example/":
                    logoResId = R.drawable.nav_subbrand_image_insurance;
                    break;
            }
        }
        // A value of 0 means no address matched, so the plain title view from setupTitleView stays
        // in place.
        if (logoResId > 0) {
            ActionBar actionBar = webActivity.getSupportActionBar();
            // Home and title are hidden so the logo layout fills the bar. This replaces the custom
            // view, so titleView is no longer the one shown and later title changes stop being
            // visible.
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(R.layout.h5_action_bar_with_logo);
            actionBar.setDisplayShowCustomEnabled(true);
            ((ImageView) actionBar.getCustomView().findViewById(R.id.logo_image)).setImageResource(logoResId);
        }
    }

    @Override
    public void saveState(Bundle state) {
        super.saveState(state);
        // The video SDK result arrives through onActivityResult, possibly after the activity has
        // been recreated, so the pending request is saved here and read back in restoreState.
        state.putParcelable("extra_ping_an_sdk_event", videoEvent);
    }

    @Override
    public void restoreState(Bundle savedState) {
        super.restoreState(savedState);
        if (savedState != null) {
            videoEvent = savedState.getParcelable("extra_ping_an_sdk_event");
        }
    }

    @Override
    public void onResume() {
        // Tells the page it became visible. jsBridge must already have been set by onHostAttached
        // before the first resume.
        jsBridge.dispatchAppearance(true);
    }

    @Override
    public void onPause() {
        jsBridge.dispatchAppearance(false);
    }

    @Override
    public void onDestroy() {
        // Each receiver is unregistered through the same context it was registered with: the
        // activity for WeChat, the application context for the login receivers.
        if (wechatPayReceiver != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(wechatPayReceiver);
        }
        if (loginReceiver != null) {
            LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).unregisterReceiver(loginReceiver);
        }
        if (cancelLoginReceiver != null) {
            LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).unregisterReceiver(cancelLoginReceiver);
        }
        // Stopping the poll keeps a payment tick from calling back into a destroyed page.
        stopPolling();

        // For pages on the host checked here, under either scheme, cookies are cleared through
        // H5TradeBridge when the page is destroyed.
        if (currentUrl.startsWith("https://m.stock.pingan.com") || currentUrl.startsWith("http://m.stock.pingan.com")) {
            H5TradeBridge.clearPingAnCookies(activity);
        }
        // After this, payment, login and result callbacks see a null activity and return early.
        activity = null;
    }

    @Override
    public void onWebViewReady(SnowballWebView web) {
        this.webView = web;
    }

    @Override
    public void onHostAttached(JsWebHost host) {
        this.jsBridge = host;
    }

    @Override
    public void onViewAttached(View view) {
        // Only a FloatingActionMenu view is kept; other attached views are ignored.
        if (view instanceof FloatingActionMenu) {
            this.floatingMenu = (FloatingActionMenu) view;
        }
    }

    /**
     * Rebuilds the bottom floating menu from a JSON array of objects with title, optional icon,
     * optional highlight and action. It also sets the WebView's bottom margin so the menu does not
     * cover it. An empty array leaves an empty visible menu and sets the margin back to 0.
     */
    public void showFloatingMenu(final JsonArray menuItemArray) {
        if (activity == null)
            return;
        floatingMenu.setVisibility(View.VISIBLE);
        floatingMenu.clearItems();
        // compute offset value
        int offset = 0;
        if (menuItemArray.size() > 0) {
            for (int i = 0; i < menuItemArray.size(); i++) {
                final JsonObject jsonObject = menuItemArray.get(i).getAsJsonObject();
                final String title = jsonObject.get("title").getAsString();
                String icon = "";
                if (jsonObject.has("icon"))
                    icon = jsonObject.get("icon").getAsString();
                boolean highlight = jsonObject.has("highlight") && jsonObject.get("highlight").getAsBoolean();
                if (!NumberFormatUtil.isEmpty(icon) && !icon.startsWith("http://") && !icon.startsWith("https://")) {
                    icon = String.format("file://%s%s%s", JsBridgeConfig.getInstance().getOfflineManager().getPackage(currentUrl).getLocalPath(), icon.startsWith("/") ? "" : "/", icon);
                }
                floatingMenu.addItem(i, title, icon, highlight);
            }
            // The bottom margin is one item height, however many items were added.
            offset = activity.getResources().getDimensionPixelOffset(R.dimen.floating_action_menu_item_height);
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) webView.getLayoutParams();
        lp.setMargins(0, 0, 0, offset);
        webView.setLayoutParams(lp);

        // The tapped position indexes back into the same array, and that item's action string is
        // run as JavaScript. Returning true reports the tap as handled.
        floatingMenu.setOnMenuItemSelectedListener(position -> {
            final JsonObject jsonObject = menuItemArray.get(position).getAsJsonObject();
            jsBridge.callJs(jsonObject.get("action").getAsString());
            return true;
        });
    }

    /**
     * Stores the button and invalidates the options menu so onCreateOptionsMenu rebuilds it.
     * callback is the JS run when the button is tapped.
     */
    public void setRightNavButton(String title, String icon, String callback) {
        if (activity == null) {
            return;
        }
        H5PageInfo navItem = new H5PageInfo();
        navItem.setTitle(title);
        navItem.setCallbackId(callback);
        //icon 转换为绝对路径
        if (icon != null && icon.length() > 0 && !icon.startsWith("http")) {
            navItem.setUrl(String.format("%s%s%s", JsBridgeConfig.getInstance().getOfflineManager().getPackage(currentUrl).getLocalPath(), icon.startsWith("/") ? "" : "/", icon));
        }
        this.rightNavItem = navItem;
        activity.invalidateOptionsMenu();
    }

    public void closeWebActivity() {
        if (webActivity == null)
            return;
        webActivity.closePage();
    }

    public void openImagePicker(JsonObject json) {
        // The width limit is kept in a field for later image decoding; 1100 is used when the JSON
        // has no maxWidth.
        int limitMaxWidth = json.has("maxWidth")?json.get("maxWidth").getAsInt():1100;
        maxImageWidth = limitMaxWidth;
        H5Event event = new H5Event();
        event.setData(json.toString());
        // The fixed id 10003 is the one onPickPhotoResult answers, so this request is the one that
        // receives the picked image.
        event.setId(10003);
        putPendingEvent(event);
        CameraSetting setting = H5Utils.parseCameraSetting(json);
        // A camera setting parsed from the JSON turns on the selector's camera-setting option and
        // is passed along. A null setting turns the option off.
        boolean isShow = setting!=null;
        // Opens a single-image selector that also offers camera capture, with request code 100;
        // onActivityResult sends that result to onPickPhotoResult.
        MultiImageSelector.create(activity)
                .showCamera(true /* True for camera capture */).count(1 /* Image pick limit */)
                .single()
                .showCameraSetting(isShow)
                .cameraSetting(setting)
                .start(activity, 100);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        if (activity == null)
            return;
        // Chooses one item in priority order. A share icon comes first when the session has share
        // info, then the page's right button, then a More submenu for external URLs only. An
        // internal page with none of these gets no extra item.
        WebPageSession webPageSession = JsBridgeManager.getInstance().getSession();
        if (webPageSession != null && webPageSession.getShareInfo()!= null) {
            int skinIcon = AppEngine.getInstance().isNightMode() ? R.drawable.nav_icon_share_night : R.drawable.nav_icon_share;
            MenuItem item = menu.add(Menu.NONE, R.id.action_share, 0, R.string.share).setIcon(skinIcon);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
            // The share branch returns before calling super, while the other branches reach
            // super.onCreateOptionsMenu.
            return;
        } else if (rightNavItem != null) {
            MenuItem item = menu.add(Menu.NONE, R.id.action_right_nav_button, 0, rightNavItem.getTitle());
            if ("分享".equals(rightNavItem.getTitle())) {  //如果菜单title为"分享"　使用统一icon
                item.setIcon(AppEngine.getInstance().isNightMode() ? R.drawable.nav_icon_share_night : R.drawable.nav_icon_share);
            } else if (rightNavItem.getUrl() != null && rightNavItem.getUrl().length()>0) {
                // The icon is loaded from the local file path that setRightNavButton stored.
                item.setIcon(new BitmapDrawable(activity.getResources(), rightNavItem.getUrl()));
            }
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        } else if (!UrlBuilder.isInternalUrl(currentUrl)) {
            TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { R.attr.attr_icon_tool_more });
            // onOptionsItemSelected matches submenu ids by number: 2 opens the page in a browser
            // and 3 copies its link.
            SubMenu moreMenu = menu.addSubMenu(0, 1, 0, "更多");
            MenuItem item = moreMenu.getItem();
            item.setIcon(a.getResourceId(0, 0));
            // 2 is the value of MenuItemCompat.SHOW_AS_ACTION_ALWAYS.
            MenuItemCompat.setShowAsAction(item, 2);
            moreMenu.add(0, 2, 0, activity.getString(R.string.open_by_browse));
            moreMenu.add(0, 3, 0, activity.getString(R.string.copy_link_url));
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            shareContent();
            return true;
        }
        if (item.getItemId() == R.id.action_right_nav_button) {
            if (rightNavItem !=null) {
                // The tap runs the JS callback that setRightNavButton stored with the button.
                jsBridge.callJs(rightNavItem.getCallbackId());
                return true;
            }
        }
        if (activity == null) {
            return false;
        }
        if (item.getItemId() == 2) {
            String url = currentUrl;
            // The internal router prefix is stripped so that the browser gets the real web
            // address.
            if (currentUrl.startsWith(UrlRouter.PREFIX))
                url = currentUrl.substring(UrlRouter.PREFIX.length());
            Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            activity.startActivity(intent);
        } else if (item.getItemId() == 3) {
            String url = currentUrl;
            if (currentUrl.startsWith(UrlRouter.PREFIX))
                url = currentUrl.substring(UrlRouter.PREFIX.length());
            // Html.fromHtml turns entities such as &amp; in the URL back into plain characters
            // before the link is copied.
            ClipboardHelper.copy(activity, Html.fromHtml(url));
            ToastUtils.show("已复制到剪切板");
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 返回事件
     */
    @Override
    public void onBackPressed() {
        if (activity == null) {
            return;
        }
        // 获取应用的Session
        WebPageSession session = JsBridgeManager.getInstance().getSession();
        // Without a page session, back handling does nothing extra here.
        if (session == null) {
            return;
        }
        // 返回主页
        if (session.shouldBackToHome() && activity.isTaskRoot()) {
            // When the session asks to go back home and this page is the task root, the main
            // screen is started so that going back does not leave the app empty.
            Intent intent = new Intent(activity, MainActivity.class);
            activity.startActivity(intent);

        }
        if (currentEvent !=null) {
            JsonObject result = GsonProvider.getGson().fromJson(currentEvent.getData(), JsonObject.class);
            // If the event declared a cancel callback, the caller gets RESULT_OK with
            // extra_event_result 1. Its onActivityResult then sends code 1 to onEventResult, which
            // selects the cancel callback.
            if (result.has("cancel")) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra_event", currentEvent);
                bundle.putInt("extra_event_result", 1);
                intent.putExtras(bundle);
                activity.setResult(Activity.RESULT_OK, intent);
            }
            // Modal pages swap in a fade-in and bottom-out transition for the close.
            if (result.has("type") && "MODAL".equals(result.get("type").getAsString()))
                activity.overridePendingTransition(R.anim.default_fade_in, R.anim.push_bottom_out);
        }
    }

    /**
     * 分享
     */
    private void shareContent() {
        if (activity == null) {
            return;
        }
        final WebPageSession session = JsBridgeManager.getInstance().getSession();
        if (session == null) {
            return;
        }
        final JsMessage shareMessage = session.getShareInfo();
        // Sharing needs both text and content; the title may be null.
        if (shareMessage == null || shareMessage.getText() == null || shareMessage.getContent() == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        // 分享
        ShareMessage message = new ShareMessage();
        // Builds the share message from the session's share info.
        message.setText(shareMessage.getText());
        message.setTitle(shareMessage.getTitle());
        // The same content string fills both WeChat content keys and the WeChat title key.
        message.getContentMap().put("wx_content_type", shareMessage.getContent());
        message.getContentMap().put("wx_friend_content", shareMessage.getContent());
        message.getTitleMap().put("wx_title", shareMessage.getContent());
        message.setUrl(JsBridgeManager.getInstance().getSession().getUrl());
        // The thumbnail is always the app's rectangular icon, not an image from the page.
        message.setThumbImage(BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon_rectangle));
        ActionSheet actionSheet = new ActionSheet(activity);
        actionSheet.setShowFlags(9);
        actionSheet.setShareMessage(message);
        actionSheet.showSheet();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // The branches for 100, 200 and 300 run only on RESULT_OK. Any other request code
            // reaches the generic branch when it is a pending event id or the result is OK. That
            // branch reads the returned H5Event and its code from the extras.
            if (resultCode == Activity.RESULT_OK && requestCode == 100) {
                //选择照片
                onPickPhotoResult(requestCode, data);
            } else if (resultCode == Activity.RESULT_OK && requestCode == 200) {
                //扫描身份证
                onIdCardScanResult(data);
            } else if (resultCode == Activity.RESULT_OK && requestCode == 300) {
                //相册图片
                onCameraImageResult(data);
            } else if (pendingEvents.indexOfKey(requestCode) >= 0 || resultCode == Activity.RESULT_OK) {
                //其他事件
                final H5Event event = data.getParcelableExtra("extra_event");
                int code = data.getIntExtra("extra_event_result", 0);
                if (event != null) {
                    onEventResult(event, code);
                }
            }

            // The video SDK result, code 10006, is checked apart from the branches above and only
            // for the result code tested here. Error code 1000 maps to success (0) and 1003 to
            // cancel (1). Any other code is sent as an error (2), with errorCode, errorMsg and
            // sipMsg as JSON data.
            if (requestCode == 10006) {
                if (resultCode == 1052688 && videoEvent != null) {
                    int errorCode = data.getIntExtra("pakh_video_sdk_error_code", -1);
                    String errorMsg = data.getStringExtra("pakh_video_sdk_error_msg");
                    String sipMsg = data.getStringExtra("pakh_video_sdk_sip_msg");
                    if (errorCode == 1000) {
                        onEventResult(videoEvent, 0);
                    } else if (errorCode == 1003) {
                        onEventResult(videoEvent, 1);
                    } else {
                        JsonObject result = new JsonObject();
                        result.addProperty("errorCode", errorCode);
                        result.addProperty("errorMsg", errorMsg);
                        result.addProperty("sipMsg", sipMsg);
                        videoEvent.setData(result.toString());
                        onEventResult(videoEvent, 2);
                    }
                }
            }
        }

        if (requestCode == 10004) {
            // The file chooser result is handled even when data is null. A camera capture returns
            // no Intent, so the prepared cameraImagePath is used. A gallery pick gives its URI in
            // data. Any result that is not OK gives null.
            final Uri[] results = resultCode == Activity.RESULT_OK ? data == null ? cameraImagePath != null ? new Uri[]{Uri.parse(cameraImagePath)} : null : data.getDataString() != null ? new Uri[]{Uri.parse(data.getDataString())} : null : null;
            if (filePathCallback != null) {
                // A null value tells the WebView that the choice was cancelled.
                filePathCallback.onReceiveValue(results);
            }
            // The callback is cleared so the next chooser starts fresh and this one is never
            // answered twice.
            filePathCallback = null;
        }
    }

    /**
     * Fills the chooser with an image get-content picker as its main intent. When a camera
     * activity resolves and a temp file could be created, it also adds a capture intent that
     * writes to that file as an extra option.
     */
    private void prepareImageCaptureIntent(Intent chooserIntent) {
        if (activity == null) {
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = H5Utils.createImageFile();
                takePictureIntent.putExtra("PhotoPath", cameraImagePath);
            } catch (IOException ex) {
                // Error occurred while creating the File
                Logger.error("Unable to create Image File", ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The "file:" prefix lets onActivityResult turn the path back into a URI with
                // Uri.parse.
                cameraImagePath = "file:" + photoFile.getAbsolutePath();
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            } else {
                takePictureIntent = null;
            }
        }

        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        Intent[] intentArray;
        if(takePictureIntent != null) {
            intentArray = new Intent[]{takePictureIntent};
        } else {
            intentArray = new Intent[0];
        }

        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
    }

    @Override
    public void onJsMessage(String permissions, String grantedAction, String deniedAction) {
        if (activity != null) {
            // Uses request code 1000 and remembers which JS to run afterwards. The actions are
            // stored only when an activity is present.
            ActivityCompat.requestPermissions(activity, H5Utils.toPermissionNames(permissions), 1000);
            permissionGrantedAction = grantedAction;
            permissionDeniedAction = deniedAction;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Granted means every permission named in this result is held now. This is checked through
        // EasyPermissions, not through grantResults.
        if (EasyPermissions.hasPermissions(activity, permissions)) {
            if (!TextUtils.isEmpty(permissionGrantedAction)) {
                jsBridge.callJs(permissionGrantedAction);
            }
        } else if (!TextUtils.isEmpty(permissionDeniedAction)) {
            jsBridge.callJs(permissionDeniedAction);
        }
        // Code 256 is the camera request from launchImageChooser. Once it is granted the chooser
        // is launched again, and filePathCallback is still waiting for it.
        if (requestCode == 256 && EasyPermissions.hasPermissions(activity, permissions)) {
            // Request camera permission success, goto take photo flow.
            launchImageChooser();
        }
    }

    /**
     * @param requestCode 请求码
     * @param data        返回的intent
     */
    private void onPickPhotoResult(int requestCode, Intent data) {
        Logger.info("onPickPhotoResult requestCode = " + requestCode + " data = " + data.toString());
        // select_result is the selector's list of paths. Only the first one is used, and a missing
        // or deleted file answers nothing.
        List<String> paths = data.getStringArrayListExtra("select_result");
        String filePath = paths != null && paths.size() > 0 ? paths.get(0) : null;
        if ((filePath == null) || (!new File(filePath).exists()))
            return;
        // The extension is the text after the last dot: "IMG_1.png" gives "png", and a path
        // without a dot gives the whole path.
        String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
        H5Event event = new H5Event();
        event.setId(10003);
        try {
            Bitmap bmp = PicUtil.decodeBitmap(activity, filePath);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, PicUtil.getCompressQuality(activity), bos);
            byte[] bytes = Base64.encode(bos.toByteArray(), Base64.DEFAULT);
            // The data sent to JS is base64 JPEG bytes followed by a comma and the original
            // extension, as in "<base64>,png", even when the source was not a JPEG. Base64.DEFAULT
            // also inserts line breaks into the text.
            event.setData(new StringBuilder(new String(bytes, Charset.forName("UTF-8"))).append("," + fileExtension).toString());
            onEventResult(event, 0);
        } catch (Exception e) {
            ToastUtils.showError(e);
            // A decode or compress failure shows the error and answers the request with cancel
            // (code 1).
            onEventResult(event, 1);
        }
    }

    public Dialog showLoadingDialog() {
        if (activity == null)
            return null;
        // Only one loading dialog is kept; an older one is dismissed before it is replaced.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(activity, activity.getString(R.string.requesting));
        loadingDialog.show();
        return loadingDialog;
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // dismiss can throw IllegalArgumentException when the dialog's window is already
            // detached. The exception is swallowed, and in that case the field keeps its
            // reference.
            try {
                loadingDialog.dismiss();
                loadingDialog = null;
            } catch (IllegalArgumentException ex) {
            }
        }
    }

    public H5Event getCurrentEvent() {
        return currentEvent;
    }

    public void startPingAnVideoVerify(JsonObject json) {
        // The video flow needs a live activity, because the SDK opens its screen from it.
        if (!isActivityAlive())
            return;
        final H5Event event = new H5Event();
        event.setData(json.toString());
        putPendingEvent(event);
        // 视频验证
        videoEvent = new H5Event();
        videoEvent.setData(event.getData());
        videoEvent.setBehavior(event.getBehavior());
        videoEvent.setId(event.getId());
        videoEvent.setExtra(event.getExtra());
        // Without an explicit setPayEnv the SDK environment defaults to 3. Debug builds then
        // override it from preferences, also defaulting to 3.
        if (!envSet) {
            PAKHVideoSdk.setEnv(3);
        }

        if (AccountGate.getInstance().isDebug()) PAKHVideoSdk.setEnv(SnowballPreferences.edit().getInt(
                ResourceUtils.getString(R.string.key_pingan_sdk_env), 3));

        String channelId = JsonUtils.getString(json, "channel_id");
        final String uid = JsonUtils.getString(json, "uid");
        final String requestCode = channelId;

        // The channel list holds only the requested channel.
        String[] channelIds = new String[]{requestCode};
        //SIP报文渠道check
        Logger.debug(String.format("appId: %1$s, userId: %2$s, channelId: %3$s,", "YOUR_APP_ID", uid, channelId));
        PAKHVideoSdk.checkChannel(activity.getApplicationContext(), "YOUR_APP_ID", uid,
                channelId, channelIds, "com.sollenex.android",
                new PAKHVideoSdk.CheckChannelCallback() {
                    @Override
                    public void checkPassed() {
                        // The channel check answers later, possibly after onDestroy, so activity
                        // is checked again before the video screen opens with request code 10006.
                        if (activity != null) {
                            Intent i = new Intent();
                            // 自定义界面
                            i.putExtra("layout", R.layout.activity_openaccount_pingan_video);
                            i.putExtra("skinColor", "#4471bc");    // 设置底部皮肤主题色，eg:"#4471bc"
                            i.putExtra("deviceId", DeviceUtils.getDeviceId());     // 设备ID
                            PAKHVideoSdk.openVideo(activity, i, 10006);
                        }
                    }

                    @Override
                    public void checkFailed() {
                        // A failed check only shows a toast; the pending request gets no answer.
                        ToastUtils.show("鉴权失败");
                    }
                }
        );
    }

    private boolean isActivityAlive() {
        return activity != null && !activity.isFinishing();
    }

    /**
     * Encodes a string for use as a query value; "a b&c" becomes "a+b%26c". On failure the raw
     * string is returned, so callers always get text.
     */
    private static String encodeUrl(String uri) {
        try {
            return URLEncoder.encode(uri,"UTF-8");
        } catch (Exception e) {
            return uri;
        }

    }

    void openRecharge(JsonObject json) {
        if (activity == null)
            return;
        Intent intent = new Intent(activity, RechargeActivity.class);
        final H5Event event = new H5Event();
        event.setData(json.toString());
        Bundle args = new Bundle();
        args.putParcelable("extra_event", event);
        intent.putExtras(args);
        // The event id is the request code, so the result reaches the generic branch of
        // onActivityResult, where that id is found among the pending events.
        activity.startActivityForResult(intent, event.getId());
        // Stored right after starting. The activity result is delivered later on the main thread,
        // so the event is pending by then.
        putPendingEvent(event);
    }

    /**
     * Answers a login request. A logged-in user is answered at once with the user as JSON. A guest
     * is sent to login, and the request id waits in loginEventIds for the logged-in or cancel
     * broadcast.
     */
    void onLoginRequired(final JsonObject jsonObject) {
        H5Event event = new H5Event();
        event.setData(jsonObject.toString());
        final int id = event.getId();
        putPendingEvent(event);

        // The answer is a new event with the same id that carries the user data. onEventResult
        // looks up the stored request by that id to find the callbacks.
        if (!AccountManager.getInstance().isGuest()) {
            event = new H5Event();
            event.setId(id);
            User user = null;
            long id2 = AccountManager.getInstance().getUid();
            try {
                user = UserRepository.getInstance().getUserById(id2);
            } catch (Exception e) {
                Logger.warn("startService exception = " + e);
            }
            // If the user lookup failed, Gson serializes the null user as the text "null".
            event.setData(GsonProvider.getGson().toJson(user));
            onEventResult(event, 0);
            return;
        }
        loginEventIds.add(id);
        LoginRouter.startLogin(activity);
        // Each receiver is created once per page and reused for later login requests. It stays
        // registered until onDestroy.
        if (loginReceiver == null) {
            IntentFilter loginFilter = new IntentFilter();
            loginFilter.addAction("com.sollenex.android.intent.action.LOGGED_IN");
            loginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A logged-in broadcast that arrives while the account is still a guest leaves
                    // the ids waiting.
                    if (!AccountManager.getInstance().isGuest()) {
                        User user = null;
                        long id2 = AccountManager.getInstance().getUid();
                        try {
                            user = UserRepository.getInstance().getUserById(id2);
                        } catch (Exception e) {
                            Logger.warn("startService exception = " + e);
                        }
                        for (int pendingId : loginEventIds) {
                            H5Event event = new H5Event();
                            event.setId(pendingId);
                            event.setData(GsonProvider.getGson().toJson(user));
                            onEventResult(event, 0);
                        }
                        loginEventIds.clear();
                    }
                }
            };
            LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).registerReceiver(loginReceiver, loginFilter);
        }

        if (cancelLoginReceiver == null) {
            IntentFilter cancelFilter = new IntentFilter();
            cancelFilter.addAction("com.sollenex.android.intent.action.CANCEL_LOGIN");
            cancelLoginReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A cancelled login answers every waiting id with code 1, which selects the
                    // cancel callback, and sends no data.
                    for (int pendingId : loginEventIds) {
                        H5Event event = new H5Event();
                        event.setId(pendingId);
                        onEventResult(event, 1);
                    }
                    loginEventIds.clear();
                }
            };
            LocalBroadcastManager.getInstance(AppEngine.getInstance().getContext()).registerReceiver(cancelLoginReceiver, cancelFilter);
        }

    }

    synchronized void putPendingEvent(H5Event event) {
        // Synchronized with onEventResult, because payment polling ticks reach onEventResult from
        // a background scheduler.
        pendingEvents.put(event.getId(), event);
    }

    public synchronized void onEventResult(H5Event event, int code) {
        if (activity == null)
            return;
        // do result
        H5Event inputEvent = pendingEvents.get(event.getId());
        // A result for an unknown or already answered id is ignored, because the stored request is
        // removed on the first answer, so each request is answered at most once.
        if (inputEvent !=null) {
            pendingEvents.remove(event.getId());
            // get resultData
            String resultData = event.getData();
            Logger.debug("onEvent() resultData: " + resultData);
            // get callback id
            JsonObject json = GsonProvider.getGson().fromJson(inputEvent.getData(), JsonObject.class);
            String callbackId = "";
            // A behavior of 0 or more means the result goes back through activity results. The
            // current event gets the data and its behavior minus one, is set as this activity's
            // result, and the activity finishes; no JS callback runs here. For example, behavior 0
            // finishes this page and passes on -1, so the receiving page runs the callback itself.
            if (event.getBehavior() > -1) {
                if (activity == null) {
                    return;
                }
                Intent intent = new Intent();
                if (currentEvent != null) {
                    currentEvent.setData(event.getData());
                    // refresh behaviour number
                    currentEvent.setBehavior(event.getBehavior() -1);
                    // refresh event
                    Bundle args = new Bundle();
                    args.putParcelable("extra_event", currentEvent);
                    intent.putExtras(args);
                }
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (code == 0) {
                if (json != null && json.has("success"))
                    callbackId = json.get("success").getAsString();
            } else if (code == 1) {
                if (json != null && json.has("cancel")) {
                    callbackId = json.get("cancel").getAsString();
                }
            } else {
                if (json != null && json.has("error"))
                    callbackId = json.get("error").getAsString();
            }

            // The callback id is empty when the request named no callback for this outcome, and
            // then nothing is sent to the page.
            if (callbackId != null && callbackId.length() > 0) {
                jsBridge.callJsWithData(callbackId, resultData);
            }
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        H5Utils.handleDownloadUrl(activity, url);
    }

    private void onIdCardScanResult(Intent data) {
        final H5Event event = new H5Event();
        event.setId(10005);
        // A missing image leaves the request without an answer.
        byte[] bytes = data.getByteArrayExtra("idcardImg");
        if (bytes == null)
            return;
        String fileExtension = "JPG";
        bytes = Base64.encode(bytes, Base64.DEFAULT);
        // Sent in the same "<base64>,<extension>" form as picked photos, with the extension fixed
        // to JPG.
        event.setData(new StringBuilder(new String(bytes, Charset.forName("UTF-8"))).append("," + fileExtension).toString());
        onEventResult(event, 0);
    }

    private void onCameraImageResult(Intent data) {
        List<String> paths = data.getStringArrayListExtra("select_result");
        String filePath = paths != null && paths.size() > 0 ? paths.get(0) : null;
        if ((filePath == null) || (!new File(filePath).exists()))
            return;
        String fileExtension = filePath.substring(filePath.lastIndexOf(".") + 1);
        H5Event event = new H5Event();
        event.setId(10005);
        try {
            // The image is scaled down using the width limit in maxImageWidth and the factor given
            // here. It is then recompressed as JPEG with the quality chosen by PicUtil.
            Bitmap bmp = PicUtil.decodeScaledBitmap(filePath, maxImageWidth, 0.4f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, PicUtil.getCompressQuality(activity), bos);
            byte[] bytes = Base64.encode(bos.toByteArray(), Base64.DEFAULT);
            // Event 10005 is answered in the "<base64>,<extension>" form, the same one used by
            // onPickPhotoResult.
            event.setData(new StringBuilder(new String(bytes, Charset.forName("UTF-8"))).append("," + fileExtension).toString());
            onEventResult(event, 0);
        } catch (Exception e) {
            ToastUtils.showError(e);
            onEventResult(event, 1);
        }
    }

    public void showImageSourceDialog(JsonObject json) {
        if (activity == null)
            return;
        final H5Event event = new H5Event();
        event.setData(json.toString());
        // The fixed id 10005 lets both the ID card scan result and the album result find this
        // request.
        event.setId(10005);
        ArrayList<String> items = new ArrayList<>();
        items.add("拍照");
        items.add("用户相册");
        items.add("取消");
        CommonDialog.create(activity, (CommonDialog dialog, int item) -> onImageSourceSelected(event, json, dialog, item)).setItems(items).setTitle("请选择").show();
    }

    /**
     * @param event ipc event
     * @param json  event params
     * @param dialog the dialog instance
     * @param item index of the click item
     */
    private void onImageSourceSelected(H5Event event, JsonObject json, CommonDialog dialog, int item) {
        // Item 2 (cancel) and any other index store nothing, so no callback is sent for them.
        switch (item) {
            case 0: // 拍照
                putPendingEvent(event);
                EventTracker.track(3410, 1);
                // The scan side comes from the JSON type and defaults to "front".
                String side = json.has("type") ? json.get("type").getAsString() : "front";
                Intent intent = new Intent(activity, IDCardScanActivity.class);
                intent.putExtra("side", side);
                intent.putExtra("isvertical", false);
                // Request code 200 sends the scan result to onIdCardScanResult.
                activity.startActivityForResult(intent, 200);
                break;
            case 1: // 本地图片
                putPendingEvent(event);
                EventTracker.track(3410, 2);
                MultiImageSelector.create(activity)
                        .showCamera(false /* True for camera capture */).count(1 /* Image pick limit */)
                        .single()
                        .start(activity, 300);
                break;
        }
    }

    // 支付
    @Override
    public boolean shouldOverrideUrl(final String url, final JsWebHost jsHost) {
        if (!isActivityAlive())
            return false;
        // Lets the Alipay SDK inspect each navigation. If it recognizes a payment URL it takes
        // over the payment, and true is returned so the WebView does not load the URL itself.
        PayTask alipay = new PayTask(activity);
        boolean isIntercepted = alipay.payInterceptorWithUrl(url, true, new H5PayCallback() {
            @Override
            public void onPayResult(H5PayResultModel result) {
                // After the payment the page loads the SDK's return URL when one is given.
                // Otherwise it loads the fail page with the original URL encoded as the from
                // parameter.
                String retryUrl = "https://app.example/service/pay/fail?from=" + encodeUrl(url);
                if (!TextUtils.isEmpty(result.getReturnUrl())) {
                    retryUrl = result.getReturnUrl();
                }

                loadPayUrl(jsHost, retryUrl);
            }
            private void loadPayUrl(final JsWebHost jsHost, final String retryUrl) {
                if (!TextUtils.isEmpty(retryUrl)) {
                    // The pay callback may arrive off the main thread, so loading the URL is
                    // posted to the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            jsHost.loadUrl3(retryUrl);
                        }
                    });
                }
            }
        });
        return isIntercepted;
    }

    @Override
    public boolean onShowFileChooser(ValueCallback<Uri[]> valueCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        if (activity == null)
            return false;

        // Only one chooser can be open, so an older callback still waiting is answered with null
        // first.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = valueCallback;
        launchImageChooser();
        // Returning true tells the WebView that the callback will be answered later.
        return true;
    }

    /**
     * 拍照
     */
    private void launchImageChooser() {
        if (activity == null)
            return;
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        // Without camera permission, request code 256 is used. onRequestPermissionsResult calls
        // this method again once the permission is granted.
        if (EasyPermissions.hasPermissions(activity, new String[]{"android.permission.CAMERA"})) {
            prepareImageCaptureIntent(chooserIntent);
            activity.startActivityForResult(chooserIntent, 10004);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.CAMERA"}, 256);
        }
    }

    /**
     * 调起支付宝或微信支付
     */
    public void startPayment(JsonObject json) {
        try {

            final H5Event event = new H5Event();
            event.setData(json.toString());
            putPendingEvent(event);

            // Expects data.trade_no, data.service_no and data.order_info.recharge_url, plus
            // third_pay_channel at the top level. A missing field throws, and the error is shown
            // as a toast after the event has already been stored.
            JsonObject data = json.get("data").getAsJsonObject();
            long tradeNo = data.get("trade_no").getAsLong();
            long serviceNo = data.get("service_no").getAsLong();
            String payParam = data.get("order_info").getAsJsonObject().get("recharge_url").getAsString();

            // ALIPAY and WXPAY are matched exactly, including case.
            if (json.get("third_pay_channel").getAsString().equals("ALIPAY")) {
                payWithAlipay(event, payParam, serviceNo, tradeNo);
            } else if (json.get("third_pay_channel").getAsString().equals("WXPAY")){
                payWithWechat(event, payParam, serviceNo, tradeNo);
            } else {
                // An unsupported channel is answered as failed, which selects the cancel callback.
                ToastUtils.showResource(R.string.pay_method_not_support);
                notifyPayResult(event, false);
            }

        } catch (Exception e) {
            ToastUtils.showError(e);
        }
    }

    private void payWithAlipay(final H5Event event,
                               final String payInfo,
                               final long serviceNo,
                               final long tradeNo) {

        // PayTask.pay blocks until the user finishes, so it runs on the io scheduler while the
        // result is handled on the main thread. A thrown error only shows a toast.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    String result = new PayTask(activity).pay(payInfo, true);
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(s -> onAlipayResult(event, serviceNo, tradeNo, s), (Action1<Throwable>) ToastUtils::showError);
    }

    private void onAlipayResult(H5Event event, long serviceNo, long tradeNo,
                                String result) {
        handlePayResult(event, result, serviceNo, tradeNo);
    }
    private void handlePayResult(H5Event event, String result,
                                 long serviceNo,
                                 long tradeNo) {
        PayResult payResult = new PayResult(result);
        String resultStatus = payResult.getResultStatus();

        // Only these two result statuses start polling the server for the order's final state.
        // Every other status is answered as failed at once.
        if (TextUtils.equals(resultStatus, "9000")
            || TextUtils.equals(resultStatus, "8000")) {
            startPollingOrder(event, serviceNo, tradeNo);
        } else {
            notifyPayResult(event, false);
        }
    }

    private void startPollingOrder(final H5Event event, long serviceNo, long tradeNo) {

        // Any earlier poll is cancelled, so only one order is polled at a time.
        if (pollSubscription != null) {
            pollSubscription.unsubscribe();
            pollSubscription = null;
        }

        pollCount = 0;
        // Polls every 2 seconds with no initial delay. With the limit of 30 ticks in
        // pollOrderStatus, a query is sent on ticks 1 to 29, and the poll times out at about 58
        // seconds.
        pollSubscription = ThreadUtils.BackgroundScheduler.schedulePeriodically(new Runnable() {
            @Override
            public void run() {
                pollOrderStatus(event, serviceNo, tradeNo);
            }
        }, 0, 2, TimeUnit.SECONDS);
    }

    private void pollOrderStatus(final H5Event event,
                                 long serviceNo,
                                 long tradeNo) {
        // The 30th tick stops without querying. stopPolling returns true only for the caller that
        // actually cancels, so a late COMPLETE and a timeout cannot both notify.
        if (++pollCount >= 30) {
            if (stopPolling())
                notifyPayResult(event, false);
            return;
        }
        queryOrderStatus(serviceNo, tradeNo)
                .subscribe(new Subscriber<OrderStatus>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        // A failed query only shows the error; the poll keeps running for the next
                        // tick.
                        ToastUtils.showError(throwable);
                    }
                    @Override
                    public void onNext(OrderStatus status) {
                        // Any status other than COMPLETE or FAILED leaves the poll running for the
                        // next tick.
                        if (status.equals(OrderStatus.COMPLETE)) {
                            if (stopPolling())
                                notifyPayResult(event, true);
                        } else if (status.equals(OrderStatus.FAILED)) {
                            if (stopPolling())
                                notifyPayResult(event, false);
                        }
                    }
                });
    }

    /**
     * Synchronized because ticks run on a background scheduler while onDestroy and new payments
     * call it from the main thread. It returns whether a poll was active.
     */
    private synchronized boolean stopPolling() {
        if (pollSubscription == null)
            return false;
        pollSubscription.unsubscribe();
        pollSubscription = null;
        return true;
    }

    private Observable<OrderStatus> queryOrderStatus(final long serviceNo,
                                                     final long tradeNo) {
        // Wraps the callback-style HTTP call in an Observable that emits onNext or onError but
        // never onCompleted.
        return Observable.create(subscriber -> fetchOrderStatus(serviceNo, tradeNo, subscriber));
    }

    private void fetchOrderStatus(final long serviceNo, final long tradeNo, final Subscriber subscriber) {

        ApiManager.getHttpClient().getOrderStatus(serviceNo, tradeNo, new ClientCallback<OrderStatus>(this::checkLoggedIn) {

            @Override
            public void onError(SNBFClientException e) {
                subscriber.onError(e);
            }

            @Override
            public void onResponse(OrderStatus orderStatus) {
                subscriber.onNext(orderStatus);
            }
        });

    }

    private boolean checkLoggedIn() {
        // Reports whether the activity is still usable, judged by H5NativeBridge.isActivityAlive.
        return H5NativeBridge.isActivityAlive(activity);
    }

    private void payWithWechat(final H5Event event,
                               String payInfo,
                               final long serviceNo,
                               final long tradeNo) {
        // Registers the app id with the WeChat SDK before anything is sent.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, Settings.WECHAT_APP_ID);
        api.registerApp(Settings.WECHAT_APP_ID);
        // Without the WeChat app the method returns after a toast, and the pending event gets no
        // answer.
        if (!api.isWXAppInstalled()) {
            ToastUtils.show("请先安装微信");
            return;
        }
        // payInfo is a query string. Its appid, partnerid, prepayid, noncestr, timestamp, sign and
        // package parameters fill PayReq, and package is URL-decoded once more.
        Map<String, String> map = EscapeUtils.parseQueryParams(payInfo);
        PayReq payReq = new PayReq();
        payReq.appId = map.get("appid");
        payReq.partnerId = map.get("partnerid");
        payReq.prepayId = map.get("prepayid");
        payReq.nonceStr = map.get("noncestr");
        payReq.timeStamp = map.get("timestamp");
        payReq.sign = map.get("sign");
        try {
            payReq.packageValue = URLDecoder.decode(map.get("package"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            ToastUtils.showError(e);
        }
        api.sendReq(payReq);

        // A loading dialog covers the wait until the WeChat result broadcast arrives.
        showLoadingDialog();

        wechatPayReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                dismissLoadingDialog();
                if (intent.getAction().equals("wechat_intent_pay")) {
                    int resultCode = intent.getIntExtra("extra_wechat_result_code", -1);
                    // Result code 0 starts order polling; any other code, including the default
                    // -1, is answered as failed.
                    if (resultCode == 0) {
                        startPollingOrder(event, serviceNo, tradeNo);
                    } else {
                        notifyPayResult(event, false);
                    }
                    // The receiver unregisters itself after one result and clears the field so
                    // onDestroy does not unregister it again.
                    LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
                    wechatPayReceiver = null;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter("wechat_intent_pay");
        LocalBroadcastManager.getInstance(activity).registerReceiver(wechatPayReceiver, intentFilter);

    }

    private void notifyPayResult(H5Event event,  boolean isPaySuccess) {
        if (activity == null) {
            return;
        }
        // Broadcasts the pay state locally so other screens can react, then answers the JS
        // request.
        Intent intent = new Intent("com.sollenex.android.action.paySuccess");
        intent.putExtra("extra_pay_state", isPaySuccess);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        // Success selects the success callback (code 0); failure selects the cancel callback (code
        // 1).
        if (isPaySuccess) {
            onEventResult(event, 0);
        } else {
            onEventResult(event, 1);
        }
    }

    public void setPayEnv(String env) {
        // Debug builds skip this, so the environment from preferences applied in
        // startPingAnVideoVerify stays in effect.
        if (AccountGate.getInstance().isDebug()) return;
        // Maps the page's environment name to the video SDK environment: UAT gives 2, FAT gives 0,
        // and any other value, including null, gives 3.
        if (TextUtils.equals(env, "UAT")) {
            PAKHVideoSdk.setEnv(2);
        } else if (TextUtils.equals(env, "FAT")) {
            PAKHVideoSdk.setEnv(0);
        } else {
            PAKHVideoSdk.setEnv(3);
        }

        // Marks the environment as chosen, so startPingAnVideoVerify no longer resets it to 3.
        envSet = true;
    }

}

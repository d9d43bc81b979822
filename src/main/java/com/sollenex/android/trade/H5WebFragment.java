/*
 * Hosts a WebView that shows a trading H5 page: either the URL passed in the arguments or,
 * depending on the broker id, a proxy URL built from SecurityConfig's login or open-account
 * target. onCreate reads the arguments and loads the content-script manifest, and onCreateView
 * builds the view once and starts loading. After each page finishes, the WebViewClient injects the
 * matching content script, schedules a login check, reports navigation state and flushes cookies.
 * The WebChromeClient sets titles, offers camera, video and content pickers whose result comes
 * back through onActivityResult, and asks before granting geolocation. handleRouteEvent lets
 * page-driven routing open new pages carrying H5Event payloads, or finish the host activity with a
 * result.
 */
package com.sollenex.android.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.eastmoney.android.lib.security.SecurityConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.h5.H5Router;
import com.sollenex.android.base.h5.NetworkErrorHelper;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.SingleFragmentActivity;
import com.sollenex.android.common.utils.CipherUtils;
import com.sollenex.android.common.utils.RxUtil;
import com.sollenex.gear.common.js.H5Event;
import com.sollenex.gear.common.js.H5PatchConfig;
import com.sollenex.temp.BaseFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.functions.Action0;

/**
 * One instance owns one WebView, which is created on the first onCreateView and reused on later
 * calls until onDestroy.
 */
public class H5WebFragment extends BaseFragment {

    /**
     * Page lifecycle listener keyed by page name; this class only stores it through setCallback
     * and hands it out through getCallback.
     */
    public interface PageCallback {

        void onPageStart(String name);

        void onPageStateChanged(String name, boolean loading);

        void onPageError(String name);

        void onPageEnd(String name);
    }

    /**
     * Receives canGoBack and the back/forward list's current index whenever notifyNavigationState
     * runs, which is after goBack and after every finished page.
     */
    public interface NavigationListener {
        void onNavigationChanged(boolean canGoBack, int currentIndex);
    }


    private View rootView;
    private WebView webView;
    private ProgressBar progressBar;
    private NetworkErrorHelper errorPageHelper = null;
    private String url = null;
    /**
     * Compared in onCreateView and initWebSettings to choose proxy loading and the user-agent
     * suffix, and placed unencoded into the proxy URL.
     */
    private String tid; // 券商id
    private H5JsBridge jsBridge;
    /**
     * Events opened by PUSH or MODAL, keyed by H5Event.getId(); an event whose id is already
     * present replaces the earlier one.
     */
    private SparseArray<H5Event> eventCache = new SparseArray<>();
    /**
     * Parsed content_scripts array from the patch manifest; stays null if loading fails, and then
     * findScriptForUrl returns null for every URL.
     */
    private JsonArray contentScripts = null;
    /**
     * URL to decrypted script cache; only successful lookups are stored, so a URL with no match is
     * searched again on every page finish.
     */
    private Map<String, String> injectedScripts = new HashMap<>();
    private PageCallback callback = null;
    private NavigationListener navigationListener;

    /**
     * Created and registered only in loadBrokerProxyUrl, and unregistered in onDestroy.
     */
    private BroadcastReceiver configUpdateReceiver = null;

    /**
     * Callback for the pre-5.0 upload path; onActivityResult answers it once and then clears it.
     */
    private ValueCallback<Uri> uploadCallback;
    /**
     * Pending callback from onShowFileChooser; it is answered once in onActivityResult and then
     * set to null.
     */
    private ValueCallback<Uri[]> filePathCallback; // 5.0 及以上
    /**
     * file: URI of the camera output file, returned as the result when the picker's result intent
     * carries no data.
     */
    private String photoPath; //相机照片地址

    /**
     * Stores url and tid under the same keys onCreate reads back; if the keys drift apart,
     * onCreate reads null.
     */
    public static H5WebFragment newInstance(String url, String tid) {
        Bundle args = new Bundle();
        args.putString("arg_url", url);
        args.putString("", tid);
        H5WebFragment fragment = new H5WebFragment();
        fragment.setArguments(args);
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // May be replaced by a proxy URL in loadBrokerProxyUrl before the first load, and again
        // when a config update arrives.
        url = getArguments().getString("arg_url");
        tid = getArguments().getString("");
        // The manifest has to be loaded before findScriptForUrl runs, since that method returns
        // null while contentScripts is null.
        contentScripts = loadContentScripts();

        // Pre-fills the cache for the initial URL, so the first onPageFinished for it finds the
        // script without reading files.
        String injectScripts = findScriptForUrl(url);
        if (injectScripts != null) {
            injectedScripts.put(url, injectScripts);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, settings and the first load run only once per fragment instance; later calls
        // return the same rootView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity_common_webview, container, false);
            findViews();
            initWebSettings();

            // Must exist before loading starts, because shouldOverrideUrlLoading calls
            // jsBridge.handleUrl on the first navigation.
            jsBridge = new H5JsBridge(this, webView);

            // Must exist before loadUrl, since onReceivedError and onPageFinished dereference
            // errorPageHelper without a null check.
            errorPageHelper = new NetworkErrorHelper(webView, rootView.findViewById(R.id.webview_error_view));

            // The proxy rewrite replaces url, so it has to happen before the loadUrl call below.
            if ("".equals(tid)) {
                loadBrokerProxyUrl();
            }

            webView.loadUrl(url);

            // Has an effect only on API 11 to 16; on any other level it returns false without
            // touching the WebView.
            removeSearchBoxBridge(webView);
        }
        return rootView;
    }

    /**
     * No-op before the view exists or after onDestroy has set webView to null.
     */
    public void reload() {
        if (webView != null) {
            webView.reload();
        }
    }

    /**
     * Loads the current url field, which is the proxy URL when loadBrokerProxyUrl or a config
     * update has rewritten it.
     */
    public void loadInitialUrl() {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Listeners are notified even when there is no history, so they still receive the current
     * state.
     */
    public void goBack() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        }

        notifyNavigationState();
    }

    private void notifyNavigationState() {
        if (navigationListener != null) {
            // copyBackForwardList returns a snapshot, so the index reflects the moment of the
            // call; index 0 means the first entry.
            WebBackForwardList webBackForwardList = webView.copyBackForwardList();
            navigationListener.onNavigationChanged(webView.canGoBack(), webBackForwardList.getCurrentIndex());
        }
    }

    public void setNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    private void findViews() {
        webView = (WebView) rootView.findViewById(R.id.link_webview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
        // Progress uses a 0 to 100 scale, the same scale WebChromeClient reports progress in.
        progressBar.setMax(100);
    }

    private void initWebSettings() {
        webView.getSettings().setJavaScriptEnabled(true); // 开启js功能
        // Every load goes to the network and ignores cached responses.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(false); // 禁用file协议
        webView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true); // 设置支持缩放
        webView.getSettings().setBuiltInZoomControls(false); // 不启用内置缩放控件
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);
        // Location requests from pages go to onGeolocationPermissionsShowPrompt below, which asks
        // the user for each origin.
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setGeolocationDatabasePath(getContext().getFilesDir().getPath());

        // The suffix is appended to the platform default user agent; the separator and the text
        // differ between the two branches.
        String userAgent = webView.getSettings().getUserAgentString();
        if ("".equals(tid)) {
            webView.getSettings().setUserAgentString(userAgent + ";" + SecurityConfig.getUserAgent(getHostApplication()));
        } else {
            webView.getSettings().setUserAgentString(userAgent + " " + String.format("", "11.28.1"));
        }

        // Both clients are field initializers, so they already exist by the time onCreateView
        // calls this.
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    public void onDestroy() {
        // The WebView is detached, destroyed and nulled only while it still has a parent; after
        // that, reload and loadInitialUrl do nothing.
        if (webView != null && webView.getParent() != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        // Non-null only if loadBrokerProxyUrl ran, so the unregister matches that one
        // registration.
        if (configUpdateReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(configUpdateReceiver);
        }
        super.onDestroy();
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This is the older errorCode overload; it shows the error view and then a toast for
            // the failed load.
            errorPageHelper.showError();
            super.onReceivedError(view, errorCode, description, failingUrl);
            ToastUtils.showToast(R.string.trade_broker_h5_load_failed);
        }

        @Override
        public void onPageFinished(WebView view, String str) {
            // The error view is hidden only when the helper reports no error, so a failed page
            // that still finishes keeps it visible.
            if (errorPageHelper.isNoError()) {
                errorPageHelper.hideError();
            }

            dismissDialog();
            super.onPageFinished(view, str);

            // Runs on every finished URL, including redirects and reloads, so a matching script is
            // injected again on each of them.
            injectScripts(view, str);

            // Scheduled after the script injection, so the delayed check runs after the injected
            // code has been queued.
            checkAccountLogin(view);

            notifyNavigationState();

            //页面加载完后同步 cookie
            if (Build.VERSION.SDK_INT >= 21) {
                // From API 21, CookieManager.flush writes cookies to storage; older levels need
                // CookieSyncManager.createInstance before getInstance().sync().
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.createInstance(getContext());
                CookieSyncManager.getInstance().sync();
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load, so no page with a certificate error is shown; a
            // failure while cancelling is only logged.
            if (handler != null) {
                try {
                    handler.cancel();
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (jsBridge.handleUrl(url)) {
                return true;
            } else if (url.startsWith("")) {
                // 点击电话链接
                Intent action = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(action);
                return true;
            } else if (url.toLowerCase().endsWith(".apk")) {
                // 下载安装包
                Intent action = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(action);
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    private WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The title is applied only when the host is a SingleFragmentActivity, so other hosts
            // keep their own title.
            if (getActivity() == null) {
                return;
            }
            if (getActivity() instanceof SingleFragmentActivity) {
                getActivity().setTitle(title);
            }
        }

        //for input[type=file]
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Returning false tells the WebView that no chooser was opened.
            if (getActivity() == null || !isAdded()) {
                return false;
            }
            // A previous callback that was never answered gets null first, so each callback the
            // WebView hands out receives exactly one answer.
            if (H5WebFragment.this.filePathCallback != null) {
                H5WebFragment.this.filePathCallback.onReceiveValue(null);
            }

            H5WebFragment.this.filePathCallback = filePathCallback;

            // The camera intent is kept only if a camera app resolves and the temp file was
            // created; otherwise it becomes null and is left out below.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", photoPath);
                } catch (IOException ex) {
                    Logger.log("", ex);
                }

                if (photoFile != null) {
                    photoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }

            Intent captureVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            // This content picker is the chooser's main intent; the camera and video intents are
            // added only as extra initial choices.
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");

            String[] types = fileChooserParams.getAcceptTypes();

            List<Intent> intentList = new ArrayList<>();
            if (types != null && types.length > 0) {
                for (String item : types) {
                    if (item.startsWith("image/") && takePictureIntent != null) {
                        intentList.add(takePictureIntent);
                    } else if (item.startsWith("video/")) {
                        intentList.add(captureVideoIntent);
                    }
                }
            } else {
                if (takePictureIntent != null) {
                    intentList.add(takePictureIntent);
                }
                intentList.add(captureVideoIntent);
            }

            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

            if (intentList.size() > 0) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Intent[]{}));
            }

            // Request code 1 is the code onActivityResult checks for.
            startActivityForResult(chooserIntent, 1);

            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With no host activity, the request is denied and the answer is not retained, so the
            // page can ask again later.
            if (getActivity() == null || !isAdded()) {
                callback.invoke(origin, false, false);
                return;
            }
            // Allow, deny and cancel each invoke the callback once, always with retain false, so
            // the prompt returns on the next request.
            new AlertDialog.Builder(getActivity())
                    .setMessage("允许 " + origin + " 获取您的位置信息？")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .show();
        }
    };


    /**
     * Returns true only on API 11 through 16, the levels where it removes the interface; on any
     * other level it changes nothing.
     */
    private boolean removeSearchBoxBridge(final WebView mWebView) {
        // 仅在 API 11 ~ 16 上移除 searchBoxJavaBridge_
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }
        // 开始清理
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        return true;
    }

    private void checkAccountLogin(final WebView view) {
        // 延迟 1 秒后调用 js 检查账户登录状态
        RxUtil.INSTANCE.runDelayed(new Action0() {
            @Override
            public void call() {
                if (isAdded()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        view.evaluateJavascript("javascript:setTimeout(function(){ xqBridge.checkAccountLogin();}, 0)", null);
                    } else {
                        view.loadUrl("javascript:setTimeout(function(){ xqBridge.checkAccountLogin();}, 0)");
                    }
                }
            }
        }, 1L, TimeUnit.SECONDS);
    }

    /**
     * For example, the first finish of a URL with no matching entry looks it up, caches nothing
     * and injects nothing. A matched script becomes the body of a setTimeout function.
     */
    private void injectScripts(WebView view, String url) {
        if (!injectedScripts.containsKey(url)) {
            String script = findScriptForUrl(url);
            if (script != null) {
                injectedScripts.put(url, script);
            }
        }

        if (injectedScripts.containsKey(url)) {
            String js = "javascript:setTimeout(function(){" + injectedScripts.get(url) + "}, 0)";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                view.evaluateJavascript(js, null);
            } else {
                view.loadUrl(js);
            }
        }
    }

    /**
     * PUSH and MODAL open the URL with the payload wrapped in an H5Event, which requires a
     * non-null payload. The POP and CLOSE variants finish the host with RESULT_OK, and the _CANCEL
     * forms add extra_event_result 1. Any other operation is ignored.
     */
    public void handleRouteEvent(String url, String operation, int requestCode, JsonObject payload) {
        if (getActivity() == null) {
            return;
        }

        if ("PUSH".equals(operation) || "MODAL".equals(operation)) {
            H5Event event = new H5Event();
            event.setPayload(payload.toString());

            Bundle extras = new Bundle();
            extras.putParcelable("extra_event", event);

            if ("MODAL".equals(operation)) {
                H5Router.openWithAnimation(getActivity(), url, event, R.anim.push_bottom_in, R.anim.default_fade_out);
            } else {
                H5Router.open(getActivity(), url, event);
            }

            // The event is cached after H5Router has been given it, keyed by its id.
            cacheEvent(event);
        } else if ("POP".equals(operation) || "CLOSE".equals(operation) ||
                "POP_CANCEL".equals(operation) || "CLOSE_CANCEL".equals(operation)) {
            Intent i = new Intent();
            if ("POP_CANCEL".equals(operation) || "CLOSE_CANCEL".equals(operation)) {
                i.putExtra("extra_event_result", 1);
            }
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();

            if ("CLOSE".equals(operation) || "CLOSE_CANCEL".equals(operation)) {
                // Called right after finish, so this transition becomes the closing animation of
                // the CLOSE variants.
                getActivity().overridePendingTransition(R.anim.default_fade_in, R.anim.push_bottom_out);
            }
        }
    }

    /**
     * synchronized on the fragment instance, so concurrent puts into the SparseArray are
     * serialized.
     */
    private synchronized void cacheEvent(H5Event event) {
        eventCache.put(event.getId(), event);
    }

    /**
     * Prefers the manifest in the patch directory and falls back to the bundled asset. The file
     * holds a JSON string that is decrypted and then parsed as an object, and its content_scripts
     * array is returned. A missing file, a decrypt failure, bad JSON or a missing key is logged
     * and gives null.
     */
    private JsonArray loadContentScripts() {
        InputStream is = null;
        BufferedReader br = null;

        try {
            String path = H5PatchConfig.getPatchDir() + "/static/patch/manifest.json";
            File file = new File(path);
            if (file.exists()) {
                is = new FileInputStream(file);
            } else {
                is = getActivity().getAssets().open(H5PatchConfig.getAssetDir() + "/static/patch/manifest.json");
            }

            br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            // The whole file is read as a single JSON string literal, which is the encrypted
            // manifest text.
            String content = GsonProvider.getGson().fromJson(br, String.class);
            content = CipherUtils.decrypt(content, "", "");

            JsonObject json = GsonProvider.getGson().fromJson(content, JsonObject.class);
            return json.get("content_scripts").getAsJsonArray();
        } catch (Exception ex) {
            Logger.error(ex);
            return null;
        } finally {
            // Closing the reader also closes the underlying stream; closing the stream first does
            // not break the second close, and failures are only logged.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Logger.error(ex);
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    Logger.error(ex);
                }
            }
        }
    }

    private String findScriptForUrl(String url) {
        if (contentScripts == null || contentScripts.size() == 0) {
            return null;
        }

        InputStream is = null;
        BufferedReader br = null;

        try {
            String filename = null;
            JsonObject object;
            for (int i = 0; i < contentScripts.size(); i++) {
                object = contentScripts.get(i).getAsJsonObject();
                // The entry's file name field, and below it the list of regex patterns for that
                // entry.
                String item = object.get("").getAsString();
                List<String> pages = GsonProvider.getGson().fromJson(object.get("matches"), ArrayList.class);
                for (String page : pages) {
                    if (url.matches(page)) {
                        filename = item;
                        break;
                    }
                }

                if (filename != null) {
                    break;
                }
            }

            if (filename == null) {
                return null;
            }

            // A copy in the patch directory takes priority over the one bundled in the assets.
            File file = new File(H5PatchConfig.getPatchDir() + File.separator + filename);
            if (file.exists()) {
                is = new FileInputStream(file);
            } else {
                is = getActivity().getAssets().open(H5PatchConfig.getAssetDir() + "/" + filename);
            }

            br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            String content = GsonProvider.getGson().fromJson(br, String.class);
            // Script files use the same encrypted-string format as the manifest, and any failure
            // yields null, so nothing is injected for that URL.
            return CipherUtils.decrypt(content, "", "");
        } catch (Exception ex) {
            Logger.error(ex);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                    Logger.error(ex);
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    Logger.error(ex);
                }
            }
        }
    }

    public void setCallback(PageCallback callback) {
        this.callback = callback;
    }

    public PageCallback getCallback() {
        return callback;
    }

    /**
     * Clears localStorage for the origin of the page that is currently loaded; it has to be called
     * while a page is present.
     */
    public void clearLocalStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript("javascript:setTimeout(function(){ localStorage.clear();}, 0)", null);
        } else {
            webView.loadUrl("javascript:setTimeout(function(){ localStorage.clear();}, 0)");
        }
    }


    /**
     * Creates an empty .jpg in the public Pictures directory with an img_<millis>_ prefix;
     * createTempFile adds a unique part, so two calls in the same millisecond still get different
     * files.
     */
    private File createImageFile() throws IOException {
        // 图片文件名
        String timeStamp = System.currentTimeMillis() + "";
        String imageFileName = "img_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return imageFile;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On 5.0 and later, an OK result for request 1 yields the picked content URI or, when no
        // data comes back, the camera's photoPath. Any other outcome delivers null, which the
        // WebView reads as a cancelled selection, and the callback is then cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && requestCode == 1) {
                if (filePathCallback == null) {
                    return;
                }

                if (data == null || data.getData() == null) {
                    // 从相机取得的
                    if (photoPath != null) {
                        results = new Uri[]{Uri.parse(photoPath)};
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        } else {
            // 低于 5.0
            if (requestCode == 1) {
                if (uploadCallback == null) {
                    return;
                }

                Uri result = null;
                if (data != null && resultCode == 6) {
                    result = data.getData();
                }
                uploadCallback.onReceiveValue(result);
                uploadCallback = null;
            }
        }
    }

    private void loadBrokerProxyUrl() {
        // If SecurityConfig reports it is not available, the host activity is finished and url
        // stays unchanged.
        if (!SecurityConfig.isAvailable(getHostApplication())) {
            getActivity().finish();
            return;
        }

        // The argument flag chooses between the open-account target and the login target; an empty
        // target leaves url as it was.
        final boolean isOpenAccount = getArguments().getBoolean("arg_is_dongcai_open_account");
        String redirectUrl;
        if (isOpenAccount) {
            redirectUrl = SecurityConfig.getOpenAccountUrl(getHostApplication());
        } else {
            redirectUrl = SecurityConfig.getLoginUrl(getHostApplication());
        }

        if (!TextUtils.isEmpty(redirectUrl)) {
            url = buildProxyUrl(tid, redirectUrl);
        }

        // The config is refreshed, and the receiver below reloads the page with a rebuilt proxy
        // URL when the update broadcast arrives.
        SecurityConfig.refreshConfig(getHostApplication());

        // The null check keeps the receiver to a single registration, matching the single
        // unregister in onDestroy.
        if (configUpdateReceiver == null) {
            configUpdateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Skips broadcasts that arrive after the fragment is no longer added, since
                    // webView may already be gone.
                    if (isAdded()) {
                        String redirectUrl;
                        if (isOpenAccount) {
                            redirectUrl = SecurityConfig.getOpenAccountUrl(getHostApplication());
                        } else {
                            redirectUrl = SecurityConfig.getLoginUrl(getHostApplication());
                        }

                        if (!TextUtils.isEmpty(redirectUrl)) {
                            url = buildProxyUrl(tid, redirectUrl);
                            webView.loadUrl(url);
                        }
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter("intent_action_dongcai_config_update");
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(configUpdateReceiver, intentFilter);
        }
    }

    private String buildProxyUrl(String tid, String url) {
        // 代理URL格式: tid 与编码后的 redirect_url
        try {
            return String.format("https://broker.example/maintenance/proxy?tid=%s&redirect_url=%s", tid, URLEncoder.encode(url, "utf-8"));
        } catch (UnsupportedEncodingException ex) {
            Logger.error(ex);
            return url;
        }
    }
}

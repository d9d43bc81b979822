/*
 * Hosts one web page inside a fragment, bound to the session that JsBridgeManager held as current
 * when the fragment was constructed. The constructor copies the presenter, handler maps and view
 * provider from that session. onCreate, onCreateView and onViewCreated then run the presenter
 * hooks, build the layout, configure the web view, load the start URL and install a callback that
 * routes each navigation. Routing tries, in order, the presenter's interceptUrl, bridge URLs
 * matched to registered handlers, tel links, a handler keyed by the full URL, the fallback
 * handler, intent and other non-web schemes, and finally the presenter. Handlers answer the page
 * through FragmentWebHost, which runs JavaScript callbacks; if a lifecycle step finds no session,
 * presenter or view provider, it finishes the activity.
 */
package com.sollenex.gear.common.js;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.rensara.design.SnowballEmptyView;
import com.rensara.design.web.SnowballWebView;
import com.rensara.design.web.WebViewCallback;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.base.util.EscapeUtils;
import com.sollenex.temp.classes.AppBaseFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewFragment extends AppBaseFragment implements EasyPermissions
        .PermissionCallbacks {

    /**
     * Scheme prefixes that get their own handler map and domain-prefixed keys; isJsUrl,
     * extractDomain, buildKey and selectHandlers all read this list, so a change here affects all
     * four together.
     */
    private static final List<String> allowedDomains = new ArrayList<>();

    static {
        allowedDomains.add("xueying");
        allowedDomains.add("danjuan");
    }

    /**
     * Bound to whichever session is current at construction, including when the system re-creates
     * the fragment; null if no session exists.
     */
    private final WebPageSession jsContext;
    private WebViewPresenter presenter;
    private SnowballWebView webView;
    private SnowballEmptyView errorView;
    private View loadingView;

    private View titleBar;
    private View contentView;

    private WebPageLayout viewProvider;

    /**
     * True while the error view is showing; onPageFinished reads it so a failed load keeps its
     * error view instead of hiding it.
     */
    private boolean showingError;

    private ArrayMap<String, JsHandler> jsHandlers;
    private ArrayMap<String, JsHandler> domainHandlers;
    /**
     * Cleared in onDestroy; the navigation callback checks it, so routing stops once the fragment
     * is destroyed.
     */
    private JsWebHost jsHost = new FragmentWebHost();

    public WebViewFragment() {
        jsContext = JsBridgeManager.getInstance().getSession();
        initContext();
    }

    /**
     * Without a session these fields stay null, and the lifecycle methods then finish the
     * activity.
     */
    private void initContext() {
        if (!hasContext()) {
            return;
        }
        presenter = jsContext.getPresenter();
        jsHandlers = jsContext.getHandlers();
        viewProvider = jsContext.getViewProvider();
        domainHandlers = jsContext.getDomainHandlers();
    }

    private boolean hasContext() {
        return jsContext != null;
    }

    /**
     * Turns on the options menu so onCreateOptionsMenu and onOptionsItemSelected reach the
     * presenter; creating the fragment through the bare constructor skips this.
     */
    public static WebViewFragment newInstance() {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    public WebViewPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presenter hooks run in a fixed order: host activity, the session's activity, start URL,
        // onInit, then the host bridge, so onInit already sees currentUrl.
        if (hasContext() && presenter != null) {
            presenter.onAttach(getActivity());
            presenter.onActivityAttached(jsContext.getWebViewActivity());
            presenter.setCurrentUrl(jsContext.getUrl());
            presenter.onInit();
            presenter.onHostAttached(jsHost);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (hasContext() && viewProvider != null) {
            // Reuses the view built earlier, so the provider's createView runs at most once per
            // fragment instance even if the view is requested again.
            if (contentView != null) {
                return contentView;
            }
            contentView = viewProvider.createView(inflater);
            if (contentView == null) {
                throw new IllegalArgumentException("getContentView must not be null!");
            }
            return contentView;
        }
        if (getActivity() != null) {
            getActivity().finish();
        }
        return null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must fill the view fields before configureWebView loads the page and
        // bindErrorRetry attaches to the error view.
        if (hasContext() && presenter != null && viewProvider != null) {
            presenter.onViewReady();
            bindViews();
            configureWebView();
            bindErrorRetry();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public boolean canGoBack() {
        // False before the view is bound, because webView is still null then.
        return webView != null && webView.hasBackHistory();
    }

    private void bindViews() {
        webView = viewProvider.getWebView();
        errorView = viewProvider.getEmptyView();
        loadingView = viewProvider.getLoadingView();
        // The provider's content view goes to onViewAttached before the null checks, so the
        // presenter receives it even if a check below throws.
        titleBar = viewProvider.getContentView();

        presenter.onViewAttached(titleBar);

        if (webView == null) {
            throw new IllegalArgumentException("getWebView must not be null!");
        }
        if (errorView == null) {
            throw new IllegalArgumentException("getErrorLayout must not be null!");
        }
        if (loadingView == null) {
            throw new IllegalArgumentException("getLoadingView must not be null!");
        }

        // Reached only when the web, error and loading views all exist.
        presenter.onWebViewReady(webView);

        errorView.setViewMode(1);
    }

    private void configureWebView() {
        WebSettings setting = webView.getSettings();
        if (setting != null) {
            setting.setJavaScriptEnabled(true);
            // loadInitialUrl switches this back to default caching when no interceptor is set, so
            // no-cache applies only when an interceptor drives the first load.
            setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
            setting.setAllowFileAccess(true);
            setting.setLoadWithOverviewMode(true);
            setting.setUseWideViewPort(true);
            setting.setSupportZoom(true);
            setting.setBuiltInZoomControls(false);
            setting.setDomStorageEnabled(true);
            setting.setGeolocationEnabled(true);
            setting.setSavePassword(false);
            setting.setTextZoom(100);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            String userAgentString = setting.getUserAgentString();
            // The session suffix is appended after a space; a null or empty suffix leaves the
            // default agent string unchanged.
            if (!TextUtils.isEmpty(jsContext.getUserAgentSuffix())) {
                setting.setUserAgentString(userAgentString + " " + jsContext
                        .getUserAgentSuffix());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                setting.setMediaPlaybackRequiresUserGesture(false);
            }
        }

        // The start URL is loaded only after the settings above are applied, so the first page
        // already has JavaScript, storage and the custom user agent.
        loadInitialUrl();

        setupListener();
    }

    private void loadInitialUrl() {
        String url = jsContext.getUrl();
        UrlInterceptor interceptor = jsContext.getInterceptor();
        // An interceptor takes over the first load entirely; the fragment loads nothing itself in
        // that case.
        if (interceptor != null) {
            interceptor.intercept(jsHost, url);
        } else {
            WebSettings setting = webView.getSettings();
            if (setting != null) {
                setting.setCacheMode(WebSettings.LOAD_DEFAULT);
            }
            // Without byte data the presenter may rewrite the URL, and onUrlChanged is told; with
            // data, the raw session URL and bytes go straight to loadUrlWithData and both hooks
            // are skipped.
            if (jsContext.getData() == null) {
                String encodeUrl = presenter.rewriteUrl(url);
                loadUrl2(encodeUrl);
                Logger.Companion.debug("webView loadUrl() url = " + encodeUrl);
            } else {
                webView.loadUrlWithData(jsContext.getUrl(), jsContext.getData());
            }
        }
    }

    private void setupListener() {
        webView.setListener(new WebViewCallback() {
            @Override
            public boolean shouldOverrideUrl(@Nullable String url) {
                // Returning false hands the URL back to the web view; this also applies after
                // onDestroy has cleared jsHost, or once the fragment is detached or its activity
                // is finishing.
                if (url == null || jsHost == null || isUnavailable()) {
                    return false;
                }

                if (presenter != null) {
                    if (presenter.interceptUrl(url)) {
                        // presenter拦截了，就由presenter处理。
                        return true;
                    }
                }

                if (dispatchUrl(jsHost, url)) {
                    return true;
                }

                // Intent URIs are launched as browsable implicit intents; clearing the component
                // and selector means the page cannot name a specific component to start.
                if (url.startsWith("intent:")) {
                    try {
                        // user intent scheme url
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        // Intent.setSelector exists only from API 15 onward, hence the version
                        // check.
                        if (Build.VERSION.SDK_INT >= 15) {
                            intent.setSelector(null);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every intent URL counts as handled, even when parsing or starting the
                    // activity failed and only a stack trace was printed.
                    return true;
                } else if (!url.startsWith("http") && !url.startsWith("ftp")) {
                    try {
                        // system  intent protocol
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // Only web URLs that nothing above claimed reach this point, and the presenter's
                // answer becomes the callback's result.
                return presenter.shouldOverrideUrl(url, jsHost);
            }

            @Override
            public void onLoadError(
                    @Nullable String url,
                    @Nullable Integer errorCode,
                    @Nullable String description,
                    boolean notSure) {
                // Only errors the web view flags as notSure show the error view; all others are
                // ignored here.
                if (notSure) {
                    showErrorView();
                }
            }

            @Override
            public void onReceivedTitle(@Nullable String title) {
                if (getActivity() != null) {
                    getActivity().setTitle(title);
                }
            }

            @Override
            public boolean onJsConfirm(@Nullable WebView t, @Nullable String message, @Nullable String url,
                            @Nullable JsResult result) {
                return false;
            }

            @Override
            public boolean onJsAlert(@Nullable WebView t, @Nullable String message, @Nullable String url,
                             @Nullable JsResult result) {
                return false;
            }

            @Override
            public boolean onJsPrompt(@Nullable WebView t, @Nullable String message,
                             @Nullable String defaultValue, @Nullable String url,
                             @Nullable JsPromptResult result) {
                return false;
            }

            @Override
            public boolean onShowFileChooser(
                    @Nullable WebView webView,
                    @Nullable ValueCallback<Uri[]> filePathCallback,
                    @Nullable WebChromeClient.FileChooserParams fileChooserParams) {
                if (presenter != null) {
                    presenter.onShowFileChooser(filePathCallback, fileChooserParams);
                }
                // Reports the chooser as handled whatever the presenter does with the callback,
                // and also when there is no presenter.
                return true;
            }

            @Override
            public void onDownloadStart(@Nullable String url, @Nullable String userAgent,
                          @Nullable String contentDisposition, @Nullable String mimetype,
                          @Nullable Long contentLength) {
                if (isUnavailable()) {
                    return;
                }

                // Skipped when the fragment is detached or its activity is finishing.
                if (presenter != null) {
                    presenter.onDownloadStart(url, userAgent, contentDisposition, mimetype,
                            contentLength.longValue());
                }
            }

            @Override
            public void onPageStarted() {

            }

            @Override
            @RequiresApi(api = 21)
            public void onReceivedHttpError(@Nullable WebView webView, @Nullable WebResourceRequest webResourceRequest, @Nullable WebResourceResponse webResourceResponse) {

            }

            @Override
            public void onPageFinished() {
                // After a failed load the error view stays up; otherwise a finished page hides it
                // and, after a delay, the loading view.
                if (!showingError) {
                    hideErrorView();
                }
            }

            @Override
            public void onProgressChanged(int newProgress) {
                if (presenter != null) {
                    presenter.onProgressChanged(newProgress);
                }
            }
        });
    }

    private void loadUrl2(String url) {
        if (!hasContext()) {
            return;
        }
        // Every load through this method first tells the presenter the new URL.
        presenter.onUrlChanged(url);
        webView.setUrl(url);
    }

    /**
     * Tries bridge URLs, then tel links, then a handler registered under the full URL, then the
     * session's fallback handler; true means the URL was consumed and the navigation callback
     * returns true.
     */
    private boolean dispatchUrl(JsWebHost delegate, String url) {
        if (matchUrl2(delegate, url)) {
            return true;
        }

        // tel: links open the dialer; a failure to start it is swallowed, and the URL still counts
        // as handled.
        if (url.startsWith("tel:")) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                delegate.getActivity2().startActivity(intent);
            } catch (Exception ignore) {
            }
            return true;
        }

        // Lookup uses the whole URL string; a handler that returns false falls through to the
        // fallback handler.
        JsHandler handler = jsHandlers.get(url);
        if (handler != null) {
            if (handler.handle(delegate, url)) {
                return true;
            }
        }

        JsFallbackHandler fallbackHandler = jsContext.getFallbackHandler();
        return fallbackHandler != null && fallbackHandler.handleUrl(delegate, url);

    }

    /**
     * Returns false only for URLs isJsUrl rejects, because findDataStart never returns a negative
     * index; every accepted bridge URL ends up consumed, whether or not a handler took it.
     */
    private boolean matchUrl2(JsWebHost delegate, String url) {
        Logger.Companion.debug("matchUrl() url = " + url);
        if (!isJsUrl(url)) {
            return false;
        }

        String domain = extractDomain(url);
        int start = findDataStart(url);
        Logger.Companion.debug("matchUrl() domain = " + domain);
        Logger.Companion.debug("matchUrl() start = " + start);
        if (start < 0) {
            return false;
        }
        String data = url.substring(start);
        try {
            // If decoding fails, the still-encoded payload is used as it is.
            data = URLDecoder.decode(data, "utf-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        Logger.Companion.debug("matchUrl() data = " + data);

        ArrayMap<String, JsHandler> handlers = selectHandlers(domain);
        // A payload starting with { is parsed as JSON; if it has a name field, that name builds
        // the lookup key and the full JSON text goes to the handler.
        if (data.startsWith("{")) {
            JsonObject jsonObject;
            try {
                jsonObject = new Gson().fromJson(data, JsonObject.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
                // Unparseable JSON still counts as handled, so no later routing step sees it.
                return true;
            }
            if (jsonObject.has("name")) {
                String name = jsonObject.get("name").getAsString();
                String key = buildKey(domain, name);
                Logger.Companion.debug("matchUrl() 111 name = " + name);
                Logger.Companion.debug("matchUrl() 111 key = " + key);
                JsHandler handler = handlers.get(key);
                if (handler != null) {
                    if (handler.handle(delegate, data)) {
                        return true;
                    }
                }
            } else {
                // JSON without a name field uses the whole JSON text as the key.
                String key = buildKey(domain, data);
                JsHandler handler = handlers.get(key);
                Logger.Companion.debug("matchUrl() 222 data = " + data);
                Logger.Companion.debug("matchUrl() 222 key = " + key);
                if (handler != null) {
                    if (handler.handle(delegate, data)) {
                        return true;
                    }
                }
            }
        } else {
            // A plain payload serves as both key and handler argument; the handler's result does
            // not matter, because the method returns true anyway.
            String key = buildKey(domain, data);
            JsHandler handler = handlers.get(key);
            Logger.Companion.debug("matchUrl() 333 data = " + data);
            Logger.Companion.debug("matchUrl() 333 key = " + key);
            if (handler != null) {
                handler.handle(delegate, data);
            }
        }

        return true;
    }

    /**
     * Adds the domain prefix only for listed domains, e.g. domain d in the list with name pay
     * gives d_pay; an empty domain returns the name unchanged.
     */
    private static String buildKey(String domain, String name) {

        if (allowedDomains.contains(domain)) {
            Logger.Companion.debug("getKey() domain = " + domain);
            Logger.Companion.debug("getKey() name = " + name);
            return domain + "_" + name;
        }
        return name;
    }

    /**
     * Listed domains use the separate domain handler map; an empty or unlisted domain uses the
     * general map, which matches the unprefixed keys buildKey returns for it.
     */
    private ArrayMap<String, JsHandler> selectHandlers(String domain) {

        if (TextUtils.isEmpty(domain)) {
            return jsHandlers;
        } else if (allowedDomains.contains(domain)) {
            return domainHandlers;
        } else {
            return jsHandlers;
        }

    }

    /**
     * Matches by plain prefix, so a URL that merely begins with a listed domain name counts even
     * without a colon after it.
     */
    private static boolean isJsUrl(String url) {
        if (url.startsWith("js:") || url.startsWith("js://")) {
            return true;
        }

        for (String domain : allowedDomains) {
            if (url.startsWith(domain)) {
                return true;
            }
        }
        return false;
    }

    private static String extractDomain(String url) {
        // The split is on every colon, so only a URL with exactly one colon yields a domain; a
        // payload with its own raw colon gives more than two parts and an empty domain.
        String[] parts = url.split(":");
        if (parts.length != 2) {
            return "";
        }
        String domain = parts[0];
        if (allowedDomains.contains(domain)) {
            return domain;
        } else {
            return "";
        }
    }

    private static int findDataStart(String url) {
        int start = url.indexOf("://"); // domain://
        if (start > 0) {
            return start + "://".length();
        }
        return url.indexOf(":") + 1; // js:  js://
    }

    private void bindErrorRetry() {
        errorView.setOnClickListener(this::onRetryClick);
    }

    private void onRetryClick(View v) {
        // Clearing the flag lets the next onPageFinished hide the error view after a successful
        // reload.
        showingError = false;
        loadingView.setVisibility(View.VISIBLE);
        webView.reloadPage();
    }

    private void hideErrorView() {
        showingError = false;
        errorView.setVisibility(View.GONE);
        hideLoadingDelayed();
    }

    private void showErrorView() {
        showingError = true;
        errorView.setVisibility(View.VISIBLE);
        hideLoadingDelayed();
    }

    /**
     * Hides the loading view half a second later, and only if it is visible at the time of the
     * call.
     */
    private void hideLoadingDelayed() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    /**
     * Wrapping the script in setTimeout with zero delay runs it as a later task in the page, not
     * inside whatever script is running now; evaluation errors are logged, not thrown.
     */
    private void runJavascript(String javascript) {
        try {
            String script = String.format("javascript:setTimeout(function(){%s}, 0)", javascript);
            webView.evaluateScript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    onValue(value);
                }

                public void onValue(String value) {
                    Logger.Companion.debug("onReceiveValue() value = " + value);
                }
            });
        } catch (Throwable e) {
            Logger.Companion.error(String.format("evaluate:%s", javascript), e);
        }
    }

    private void evaluateJavascript2(String callBackName, String data) {
        // A null or empty callback name is ignored.
        if (callBackName == null || callBackName.length() == 0) {
            return;
        }
        try {
            Logger.Companion.debug("evaluateJavascript() callBackName = " + callBackName);
            Logger.Companion.debug("evaluateJavascript() data = " + data);
            // Non-null data is escaped and passed as a single quoted string argument; null data
            // calls the callback with no argument, e.g. cb with null becomes cb().
            String param = data == null ? "" : String.format("\"%s\"", EscapeUtils.escape(data));
            String jsCallBack = String.format("javascript:setTimeout(function(){%s(%s)}, 0)",
                    callBackName, param);
            Logger.Companion.debug("evaluateJavascript() jsCallBack = " + jsCallBack);
            webView.evaluateScript(jsCallBack, value -> logValue(value));
        } catch (Throwable e) {
            Logger.Companion.error(String.format("evaluate:%s", callBackName, data), e);
        }
    }

    private static void logValue(String value) {
        Logger.Companion.debug("onReceiveValue() value = " + value);
    }

    public void goBack() {
        if (presenter != null) {
            presenter.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            if (presenter != null) {
                presenter.saveState(outState);
            }
        } catch (Throwable e) {
            // errors while saving state are logged instead of thrown
            Logger.Companion.error(e);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        try {
            super.onViewStateRestored(savedInstanceState);
            if (savedInstanceState != null && presenter != null) {
                presenter.restoreState(savedInstanceState);
            }
        } catch (Throwable t) {
            // errors while restoring state are logged instead of thrown
            Logger.Companion.error(t);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing jsHost first makes the navigation callback refuse any URL that arrives during
        // teardown.
        jsHost = null;
        if (presenter != null) {
            presenter.onDestroy();
            presenter = null;
        }
        if (jsContext != null) {
            jsContext.release();
        }
        if (webView != null) {
            // Detaching the callback and removing the web view from its parent stops the destroyed
            // fragment from receiving further page events.
            webView.setListener(null);
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (presenter != null) {
            presenter.onCreateOptionsMenu(menu, inflater);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (presenter != null) {
            // The presenter's result is not used; the return value comes from the superclass.
            presenter.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(
            int requestCode,
            int resultCode,
            @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (presenter != null) {
            presenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * True when there is no activity, the activity is finishing, or this fragment is being removed
     * or is not added; callbacks use it to skip work.
     */
    private boolean isUnavailable() {
        Activity activity = getActivity();
        return activity == null || activity.isFinishing() || isRemoving() || !isAdded();
    }

    @Override
    public void onPermissionsGranted(
            int requestCode,
            @NonNull List<String> perms) {
        if (isUnavailable() || presenter == null) {
            return;
        }
        presenter.onPermissionsGranted(requestCode, perms);
    }

    @Override
    public void onPermissionsDenied(
            int requestCode,
            @NonNull List<String> perms) {
        if (isUnavailable() || presenter == null) {
            return;
        }
        presenter.onPermissionsDenied(requestCode, perms);
    }

    /**
     * Each method forwards to this fragment, so handlers see the fragment's current activity and
     * web view rather than copies taken earlier.
     */
    private class FragmentWebHost implements JsWebHost {

        @Override
        public Activity getActivity2() {
            return getActivity();
        }

        @Override
        public void callJs(String callBackName) {
            evaluateJavascript2(callBackName, null);
        }

        @Override
        public void callJsWithData(String callBackName, String data) {
            evaluateJavascript2(callBackName, data);
        }

        @Override
        public View getWebView() {
            return WebViewFragment.this.webView;
        }

        @Override
        public void loadUrl3(String url) {
            Logger.Companion.debug("delegate loadUrl() url = " + url);
            loadUrl2(url);
        }

        @Override
        public void dispatchAppearance(boolean isAppearance) {
            // The && guard calls the page function only when the page defines it.
            String javascript = isAppearance ?
                    "window.viewDidAppear && window.viewDidAppear();" :
                    "window.viewDidDisappear && window.viewDidDisappear();";
            runJavascript(javascript);
        }
    }

}

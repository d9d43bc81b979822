package com.sollenex.android.common;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.kennyc.bottomsheet.menu.BottomSheetMenu;
import pub.devrel.easypermissions.EasyPermissions;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.downloader.DownloadEvent;
import com.rensara.framework.downloader.DownloadManager;
import com.rensara.framework.downloader.DownloadTask;
import com.rensara.framework.log.debug.Logger;
import com.rensara.framework.message.notification.builder.NotificationBuilder;
import com.rensara.framework.message.notification.builder.ProgressNotificationBuilder;
import com.sollenex.android.R;
import com.sollenex.android.base.AppConstants;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.h5.NetworkErrorHelper;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.ClipboardHelper;
import com.sollenex.android.base.util.EscapeUtils;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.base.util.NumberFormatUtil;
import com.sollenex.android.base.util.ToastUtils;
import com.sollenex.android.common.imagebrowse.launcher.ImageBrowseLauncher;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.temp.BaseFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WebViewFragment extends BaseFragment {
    private String url;
    private boolean fromAd;
    /**
     * Address of the last page started in the first WebView only; onReceivedTitle reads it for
     * both views when deciding whether to show a host name or the page title.
     */
    private String currentUrl;
    /**
     * Key for the saved scroll position and a property on each tracking event; 0 turns off saving
     * and restoring the scroll position.
     */
    private long statusId;
    /**
     * A "file:" URI of the camera's output file, set when the chooser is prepared;
     * onActivityResult returns it when the camera result comes back with no intent data.
     */
    private String photoPath;
    /**
     * Set when UrlRouter handles a link; onResume then closes the activity for ad pages, so coming
     * back from the routed screen leaves the page.
     */
    private boolean openedExternalApp;
    private boolean proxyTriggered;
    /**
     * The view that back navigation and scroll queries act on; it starts as the first view and
     * switches to the second view in redirectToSecondWebView.
     */
    private WebView activeWebView;
    private String source;
    /**
     * Subscription to download events, disposed in onDestroy so the handler stops touching a
     * fragment that is gone.
     */
    private Disposable subscription;

    @BindView(R.id.first)
    RelativeLayout firstLayout;

    @BindView(R.id.first_pb)
    ProgressBar firstProgressBar;

    @BindView(R.id.first_webview)
    WebView firstWebView;

    @BindView(R.id.second)
    RelativeLayout secondLayout;

    @BindView(R.id.second_pb)
    ProgressBar secondProgressBar;

    @BindView(R.id.second_webview)
    WebView secondWebView;

    @BindView(R.id.webview_container)
    FrameLayout webViewContainer;

    @BindView(R.id.loading_view)
    RelativeLayout loadingView;

    private NetworkErrorHelper errorHelper;

    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending upload callback from onShowFileChooser; it must be answered exactly once, either
     * with results in onActivityResult or with null when a new chooser replaces it.
     */
    private ValueCallback<Uri[]> uploadMessageLollipop;

    private SuggestionActions listener;
    /**
     * Time of the last onResume; each tracking event reports the milliseconds elapsed since then
     * as "duration".
     */
    private long pageStartTime2;

    public void setListener(SuggestionActions listener) {
        this.listener = listener;
    }

    /**
     * @param fromAd 是否来自广告,用于区别app外置浏览器打开后的返回处理
     */
    public static WebViewFragment newInstance(String url, boolean fromAd, long statusId, String source) {
        // The arguments go in a Bundle rather than fields, so onCreate can read them back after
        // the system recreates the fragment.
        Bundle bundle = new Bundle();
        bundle.putString("arg_url", url);
        bundle.putBoolean("arg_from_ad", fromAd);
        bundle.putLong("arg_status_id", statusId);
        bundle.putString("arg_source", source);
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.setArguments(bundle);
        return webViewFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // currentUrl starts out equal to the requested url, so the title logic has a value before
        // the first onPageStarted.
        if (getArguments() != null) {
            url = getArguments().getString("arg_url");
            fromAd = getArguments().getBoolean("arg_from_ad");
            statusId = getArguments().getLong("arg_status_id");
            source = getArguments().getString("arg_source");
            currentUrl = url;
        }
        setPageInfo(1701, String.valueOf(statusId), "新闻");

        PicUtil.init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Loading starts before setupWebView installs the clients, but the load runs
        // asynchronously, so the clients are in place by the time the callbacks fire on this
        // thread.
        firstWebView.loadUrl(url);
        activeWebView = firstWebView;

        // The error helper is bound to the first view only, because activeWebView is still the
        // first view at this point.
        errorHelper = new NetworkErrorHelper(activeWebView, findViewByIdSafe(R.id.webview_error_view));
        errorHelper.setLoadingView(loadingView);

        setupWebView(firstWebView, firstProgressBar);
        setupWebView(secondWebView, secondProgressBar);

        // Events arrive on the main thread, so handleDownloadEvent can show a toast directly.
        subscription = DownloadManager.INSTANCE
                .observeEvents()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> handleDownloadEvent(event));
    }

    private void handleDownloadEvent(DownloadEvent event) {
        // Only completed downloads with a result and the "web-download" tag that startDownload
        // sets produce the toast; other users of DownloadManager are ignored.
        if (!event.isCompleted() || event.getResult() == null || event.getTag() == null || !event.getTag().equals("web-download")) {
            return;
        }
        ToastUtils.show(getString(R.string.download_tip));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports how long the page was visible since the last onResume, together with the status
        // id and the source passed to newInstance.
        TrackEvent e = new TrackEvent(1701, 8);
        e.addProperty("status_id", String.valueOf(statusId));
        e.addProperty("duration", String.valueOf(System.currentTimeMillis() - pageStartTime2));
        e.addProperty("source", source);
        EventTracker.track(e);
    }

    private void setupWebView(WebView webView, ProgressBar progressBar) {
        String userAgent = webView.getSettings().getUserAgentString();
        // Appends an app marker and version to the WebView's default user agent, so pages see both
        // the browser string and the app tag.
        webView.getSettings().setUserAgentString(userAgent + " " + String.format("Exampleapp Android %s", "11.28.1"));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // File access is off and DOM storage is on; the wide viewport combined with overview mode
        // fits wide pages to the screen, and pinch zoom works without the on-screen buttons.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        // The listener catches links the WebView cannot render, such as files; onDownloadRequested
        // decides between the PDF callback and a confirmed download.
        webView.setDownloadListener((url, userAgent1, contentDisposition, mimetype, contentLength) -> onDownloadRequested(url, userAgent1, contentDisposition, mimetype, contentLength));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Both views share one error helper, and the helper was built over the first view.
                errorHelper.showError();
                super.onReceivedError(view, errorCode, description, failingUrl);
                TrackEvent e = new TrackEvent(1701, 7);
                e.addProperty("status_id", String.valueOf(statusId));
                e.addProperty("duration", String.valueOf(System.currentTimeMillis() - pageStartTime2));
                e.addProperty("result", "fail");
                EventTracker.track(e);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Only the first view updates currentUrl, so pages in the second view do not
                // change the title source.
                if (view.getId() == R.id.first_webview) {
                    currentUrl = url;
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The error view is hidden only when the helper reports no error, so a page that
                // fails keeps showing the error after onPageFinished.
                if (errorHelper.isNoError()) {
                    errorHelper.hideError();
                }

                // Styles are injected after every finished load, because each new document drops
                // the style nodes added to the previous one.
                injectStyles(view, url);
                dismissDialog();

                // The saved scroll position belongs to the article in the first view, so pages in
                // the second view do not restore it.
                if (view.getId() == R.id.first_webview) {
                    restoreScrollPosition();
                }

                TrackEvent e = new TrackEvent(1701, 7);
                e.addProperty("status_id", String.valueOf(statusId));
                e.addProperty("duration", String.valueOf(System.currentTimeMillis() - pageStartTime2));
                e.addProperty("result", "success");
                EventTracker.track(e);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                if (handler != null) {
                    try {
                        // Cancelling the handler stops any page with a certificate error from
                        // loading; a failure while cancelling is only logged.
                        handler.cancel();
                    } catch (Exception ex) {
                        Logger.INSTANCE.error(ex);
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Returning false hands the URL back to the WebView to load normally, because
                // without an activity nothing can be routed or started.
                if (!isAdded() || getActivity() == null) {
                    return false;
                }

                if (handleJsUrl(url)) {
                    return true;
                }

                // A URL that the router accepts opens elsewhere; the flag lets onResume close ad
                // pages when the user comes back.
                if (UrlBuilder.isRoutable(url) && UrlRouter.route(url, getActivity())) {
                    openedExternalApp = true;
                    return true;
                }

                // The page asks for the proxy; from now on first-view links load in the second
                // view, and the listener may reload.
                if (url.startsWith("js://mproxy")) {
                    proxyTriggered = true;
                    if (listener != null) {
                        listener.onRetry();
                    }
                    return true;
                }

                if (url.startsWith("js://hidemore")) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                    return true;
                }

                if (url.startsWith("js://")) {
                    return true;
                }

                // ACTION_DIAL only fills in the dialer, so the user must still press call.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                // Parses an intent: URI and adds the browsable category. Clearing the component
                // and selector lets the system resolve the target itself instead of the component
                // named in the URI. A URI that cannot be parsed or started is logged and still
                // consumed.
                if (url.startsWith("intent:")) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            intent.setSelector(null);
                        }
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.INSTANCE.error(e);
                    }
                    return true;
                }

                if (url.equals("close://")) {
                    getActivity().finish();
                    return true;
                }

                // Any scheme left over that is not web (http also matches https) goes to whichever
                // app handles it; if no app does, the error is only logged and the URL is still
                // consumed.
                if (!url.startsWith("http") && !url.startsWith("ftp")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        Logger.INSTANCE.error(e);
                    }
                    return true;
                }

                // The payment SDK checks whether the URL is a payment page it can take over; if it
                // can, h5Pay is true and the callback later loads the return page.
                PayTask task = new PayTask(getActivity());
                boolean h5Pay = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                    @Override
                    public void onPayResult(final H5PayResultModel result) {

                        // The fallback page carries the original URL, encoded, in its from
                        // parameter. A non-empty result.getReturnUrl() replaces it.
                        String backUrl = "https://exampleapp.example/service/pay/fail?from=" + encodeUrl(url);
                        if (!TextUtils.isEmpty(result.getReturnUrl())) {
                            backUrl = result.getReturnUrl();
                        }

                        // The result is posted to the UI thread because WebView calls must run on
                        // it; if the fragment has lost its activity, the return page is not
                        // loaded.
                        final Activity activity = getActivity();
                        if (!TextUtils.isEmpty(backUrl) && activity != null) {
                            final String finalBackUrl = backUrl;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.loadUrl(finalBackUrl);
                                }
                            });
                        }
                    }
                });

                // When the SDK does not take the URL, the switch to the second view is tried;
                // false lets the current view load it.
                return h5Pay || redirectToSecondWebView(url, view);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (getActivity() == null) {
                    return;
                }

                // Proxied and in-app URLs would show the wrapper's own title, so the host of the
                // resolved target is shown instead.
                if (currentUrl.startsWith(UrlRouter.webProxyPrefix) || currentUrl.startsWith(UrlRouter.innerPrefix)) {
                    getActivity().setTitle(extractHost(currentUrl));
                } else {
                    getActivity().setTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is visible only while loading; at 100 it is hidden, but the value is
                // still set.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                if (getActivity() == null || !isAdded()) {
                    return false;
                }

                //重要:如果之前已经initiate了一个filePathCallback那么先cancel掉
                if (uploadMessageLollipop != null) {
                    uploadMessageLollipop.onReceiveValue(null);
                }
                // The new callback is held until onActivityResult answers it for request code 1.
                uploadMessageLollipop = filePathCallback;

                Intent chooser = new Intent(Intent.ACTION_CHOOSER);
                chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

                String[] cameraPermissions = {Manifest.permission.CAMERA};
                if (EasyPermissions.hasPermissions(getActivity(), cameraPermissions)) {
                    //如果已经有了摄像头权限，那么选择本地图片时也包含可以打开摄像头的按钮；否则就不要提供了
                    prepareFileChooserIntent(chooser, fileChooserParams);
                }

                // Request code 1 is what onActivityResult matches to answer the upload callback.
                startActivityForResult(chooser, 1);
                return true;
            }
        });
    }

    private void onDownloadRequested(String url, String userAgent, String contentDisposition,
                                     String mimetype, long contentLength) {
        // Downloads need a context for the dialog and resources, so nothing happens once the
        // fragment is detached.
        if (getContext() == null || !isAdded()) {
            return;
        }

        // A URL ending in .pdf or .PDF (not mixed case) goes to the listener instead of being
        // downloaded, and only when a listener is set.
        if (url.matches("^.*?\\.(pdf|PDF)$") && listener != null) {
            listener.onSelected(url);
            return;
        }

        // URLs with no path segments are ignored.
        if (Uri.parse(url).getPathSegments() == null) {
            return;
        }

        // The saved name is a fixed prefix followed by the last path segment, for example
        // ".../files/report.xlsx" becomes prefix-report.xlsx.
        String fileName = "exampleapp-" + Uri.parse(url).getLastPathSegment();
        String[] nameAndExt = fileName.split("\\.");
        // Only names with exactly one dot are offered: "report.xlsx" splits into 2 parts and shows
        // the dialog; "data.tar.gz" (3 parts), or a URL without a dot (1 part), shows nothing.
        if (nameAndExt.length == 2) {
            String name = nameAndExt[0];
            String ext = nameAndExt[1];
            int notificationId = AppConstants.DOWNLOAD_NOTIFICATION_ID;

            // The download starts only when the user taps the positive button; cancelling does
            // nothing.
            new MaterialDialog.Builder(getContext())
                    .content(getString(R.string.download_message, fileName))
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive((materialDialog, dialogAction) -> startDownload(url, name, ext, notificationId, materialDialog, dialogAction))
                    .show();
        }
    }

    private void startDownload(String url, String name, String ext, int notificationId, MaterialDialog materialDialog, DialogAction dialogAction) {
        // The tag must match the filter in handleDownloadEvent for the completion toast to show;
        // the file lands in the public Downloads folder as name.ext.
        DownloadTask task = new DownloadTask()
                .setTag("web-download")
                .setUrl(url)
                .setDestination(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), name + "." + ext);

        // The running, finished and error notifications share one id and the "snowball.downloader"
        // channel, and all three go to DownloadManager together.
        ProgressNotificationBuilder runningNotification =
                new ProgressNotificationBuilder(notificationId, "snowball.downloader")
                        .setIndeterminate(false)
                        .setSmallIcon(R.drawable.logo_icon_statusbar)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setTitle(getString(R.string.downloading))
                        .setOngoing(true);

        NotificationBuilder finishedNotification = new NotificationBuilder(notificationId, "snowball.downloader")
                .setOngoing(false)
                .setSmallIcon(R.drawable.logo_icon_statusbar)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setTitle(getString(R.string.download_success));

        NotificationBuilder errorNotification = new NotificationBuilder(notificationId, "snowball.downloader")
                .setOngoing(false)
                .setSmallIcon(R.drawable.logo_icon_statusbar)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setTitle(getString(R.string.download_fail));

        DownloadManager.INSTANCE
                .download(task, notificationId, runningNotification, finishedNotification, errorNotification);
    }

    private void prepareFileChooserIntent(Intent chooser, WebChromeClient.FileChooserParams fileChooserParams) {
        // camera
        Intent captureImageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there is a Camera activity to handle the intent
        if (captureImageIntent.resolveActivity(getActivity().getPackageManager()) != null) {

            // Create the File where the photo should go
            File photoFile = null;
            // If the file cannot be created, the error is logged and the camera entry is dropped
            // by setting it to null below.
            try {
                photoFile = createImageFile();
                captureImageIntent.putExtra("PhotoPath", photoPath);
            } catch (IOException ex) {
                // Error occurred while creating the File
                Logger.INSTANCE.error("Image file creation failed", ex);
            }
            // The path is kept as a "file:" URI string so onActivityResult can pass it straight to
            // Uri.parse; EXTRA_OUTPUT tells the camera where to write the photo.
            if (photoFile != null) {
                photoPath = "file:" + photoFile.getAbsolutePath();
                captureImageIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            } else {
                captureImageIntent = null;
            }
        }
        // video
        Intent captureVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

        // secondary intents
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        // Each accept type adds the matching capture entry: ["image/png","video/mp4"] adds the
        // camera and video entries, [".pdf"] adds neither, and an empty or missing list adds both.
        String[] acceptTypes = fileChooserParams.getAcceptTypes();
        List<Intent> intents = new ArrayList<>();
        if (acceptTypes != null && acceptTypes.length > 0) {
            for (String acceptType : acceptTypes) {
                if (acceptType.startsWith("image/")) {
                    intents.add(captureImageIntent);
                } else if (acceptType.startsWith("video/")) {
                    intents.add(captureVideoIntent);
                }
            }
        } else {
            intents.add(captureImageIntent);
            intents.add(captureVideoIntent);
        }

        // The content picker, which accepts any type, is the chooser's main target; the capture
        // intents become extra entries next to it.
        chooser.putExtra(Intent.EXTRA_INTENT, i);

        // The extra-entries array is attached only when at least one capture intent was collected.
        if (intents.size() > 0) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Intent[]{}));
        }
    }

    private boolean handleJsUrl(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("js://")) {
            String json = url.substring(5);

            try {
                json = URLDecoder.decode(json, "utf-8");
            } catch (UnsupportedEncodingException e) {
                Logger.INSTANCE.error(e);
            }

            if (json.startsWith("{")) {
                JsonObject jsonObject;
                try {
                    jsonObject = GsonProvider.INSTANCE.getGson().fromJson(json, JsonObject.class);
                } catch (JsonParseException e) {
                    Logger.INSTANCE.error(e);
                    return false;
                }
                if (jsonObject.has("name")) {
                    String name = jsonObject.get("name").getAsString();

                    // viewImage opens the image browser with the "urls" and "currentUrl" fields
                    // and returns true.
                    if (name.equals("viewImage")) {
                        showImageBrowser(JsonUtils.getString(jsonObject, "urls"), JsonUtils.getString(jsonObject, "currentUrl"), jsonObject.has("currentPosition") ? jsonObject.get("currentPosition").getAsJsonObject() : null);
                        return true;
                    } else if (name.equals("alert")) {
                        // alert shows a native dialog whose positive button calls the JavaScript
                        // function named in "success".
                        showAlertDialog(JsonUtils.getString(jsonObject, "title"), JsonUtils.getString(jsonObject, "message"), JsonUtils.getString(jsonObject, "success"), JsonUtils.getString(jsonObject, "button_title"));
                    }
                }
            }
        }
        return false;
    }

    public void showImageBrowser(String urls, String currentUrl, JsonObject params) {
        if (getActivity() == null) {
            return;
        }

        // The browser starts from the image list and the current image URL; the params argument is
        // not passed on.
        ImageBrowseLauncher.with(getActivity()).
                fromWebPage().
                setCurrentUrl(currentUrl).
                setUrls(urls).
                start();
    }


    public void showAlertDialog(String title, String message, final String callback, String button) {
        if (getActivity() == null) {
            return;
        }

        // If the page sends no button title, the positive button falls back to the standard
        // confirm label.
        new MaterialDialog.Builder(getActivity())
                .title(title)
                .content(message)
                .positiveText(NumberFormatUtil.isEmpty(button) ? getString(R.string.confirm) : button)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The callback always runs in the first view, whichever view sent the
                        // alert.
                        callJavascript(firstWebView, callback, null);
                    }
                })
                .show();
    }

    public void callJavascript(WebView webView, final String callback, String value) {
        // Null, empty or malformed callback names are dropped before anything is built into script
        // text.
        if (callback == null || callback.length() == 0 || !isCallbackName(callback)) {
            return;
        }

        try {
            // A null value produces an empty argument list; otherwise the escaped value is wrapped
            // in double quotes, e.g. callback "app.done" with value "ok" builds
            // javascript:setTimeout(function(){app.done("ok")}, 0).
            String value1 = value == null ? "" : String.format("\"%s\"", EscapeUtils.escape(value));
            final String toJs = String.format("javascript:setTimeout(function(){%s(%s)}, 0)", callback, value1);

            // evaluateJavascript is used from KitKat on; older versions run the same javascript:
            // URL through loadUrl. Any throwable is logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript(toJs, null);
            } else {
                webView.loadUrl(toJs);
            }
        } catch (Throwable t) {
            Logger.INSTANCE.error(t);
        }
    }

    private static boolean isCallbackName(String callback) {
        // Accepts dotted identifier paths only: "app.done" and "$cb" pass, while "app..done",
        // "done." and "done()" fail. The -1 limit keeps empty trailing parts, so a trailing dot is
        // caught.
        for (String part : callback.split("\\.", -1)) {
            if (part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                if (!Character.isJavaIdentifierPart(part.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    private String extractHost(String url) {
        // Unwraps proxied or in-app links first, so the title shows the target host, not the
        // wrapper's.
        String realUrl = resolveUrl(url);
        Uri uri = Uri.parse(realUrl);
        return uri.getHost();
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String imageFileName = "img_" + String.valueOf(System.currentTimeMillis()) + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // createTempFile puts random digits between prefix and suffix, giving names like
        // img_<millis>_<digits>.jpg in the public Pictures folder.
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        return imageFile;
    }

    private void injectStyles(WebView view, String url) {
        if (getActivity() == null || !isAdded()) {
            return;
        }

        // hide the share and poster elements on the partner page
        if (url.contains("https://stock.partner.example/omm/phonex/index_partner_exampleapp.html?p_channel=ea&inner_media=exampleapp")) {
            view.loadUrl("javascript:(function () { var styleNode = document.createElement('style');" +
                    "styleNode.type = \"text/css\";" +
                    "var styleText = document.createTextNode('#_share ,#_poster{ display: none;}');" +
                    "styleNode.appendChild(styleText);\n" +
                    "document.getElementsByTagName('head')[0].appendChild(styleNode);" +
                    "\n})()");
        }


        // Proxied pages and the two security pages get the app theme's colours and the user's font
        // size, so they match the rest of the app.
        if (url.startsWith(UrlRouter.webProxyPrefix) || isSecurityPage(url)) {
            TypedArray attrs = getActivity().getTheme().obtainStyledAttributes(new int[]{R.attr.attr_color_content, R.attr.attr_color_bg, R.attr.attr_blk_level4});
            int contentColor = getResources().getColor(attrs.getResourceId(0, 0));
            int bgColor = getResources().getColor(attrs.getResourceId(1, 0));
            int subColor = getResources().getColor(attrs.getResourceId(2, 0));
            firstWebView.setBackgroundColor(bgColor);

            // Masking keeps the RGB bits and drops alpha: 0xFF333333 becomes "#333333".
            String contentColorHex = String.format("#%06X", (0xFFFFFF & contentColor));
            String bgColorHex = String.format("#%06X", (0xFFFFFF & bgColor));
            String subColorHex = String.format("#%06X", (0xFFFFFF & subColor));
            // Adds a style element to the document head; the font size comes from the saved font
            // level (default 1), mapped by FontSizeUtil.
            view.loadUrl("javascript:(function () { var styleNode = document.createElement('style'); styleNode.type = 'text/css'; var styleText = document.createTextNode('body {" +
                    "color:" + contentColorHex + ";" +
                    "background: " + bgColorHex + ";" +
                    "} " +
                    ".content h1 {" +
                    "color:" + contentColorHex + ";" +
                    "} " +
                    ".main {" +
                    "font-size: " + String.valueOf(FontSizeUtil.getFontSize(SnowballPreferences.getInstance().getInt(getString(R.string.key_font_size_level), 1))) + "px;" +
                    "} " +
                    ".main .sub {" +
                    "color: " + subColorHex + ";" +
                    "} " +
                    ".sub + p {" +
                    "color: " + contentColorHex + ";" +
                    "}'); styleNode.appendChild(styleText); document.getElementsByTagName('head')[0].appendChild(styleNode);})()");
        }
    }

    private boolean isSecurityPage(String url) {
        // A match is by substring anywhere in the URL, not only in the path.
        return url.contains("/security/copylink") || url.contains("/security/continuepage");
    }

    // unwraps proxied or in-app links to the real target url
    private String resolveUrl(String url) {
        // In-app links become the bare target by removing every occurrence of the prefix.
        if (url.startsWith(UrlRouter.innerPrefix)) {
            return url.replace(UrlRouter.innerPrefix, "");
        }
        // Proxy links carry the real target in their "url" query parameter, which is decoded again
        // here.
        if (url.startsWith(UrlRouter.webProxyPrefix)) {
            return URLDecoder.decode(Uri.parse(url).getQueryParameter("url"));
        }
        return url;
    }

    /**
     * Both this method and the back navigation below act on activeWebView, so once the second view
     * is shown they follow its history.
     */
    public int getScrollX() {
        return activeWebView.getScrollX();
    }

    public boolean canGoBack() {
        return activeWebView.canGoBack();
    }

    public void goBack() {
        activeWebView.goBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the page on return only for ad pages that handed a link to the router.
        if (fromAd && openedExternalApp && getActivity() != null) {
            getActivity().finish();
        }

        // Restarts the visibility timer that onPause and the page-load events measure from.
        pageStartTime2 = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        // The views are destroyed before the scroll position is read from the first view.
        destroyWebView(firstWebView);
        destroyWebView(secondWebView);
        saveScrollPosition();
        super.onDestroy();

        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }

    private void saveScrollPosition() {
        // Positions live in one JSON map from status id to "scrollY-savedMillis", read and written
        // whole on each save.
        if (statusId == 0) {
            return;
        }

        String json = AppPreferences.getNewsReadPosition("{}");
        Map<Long, String> map = GsonProvider.INSTANCE.getGson().fromJson(json, new TypeToken<Map<Long, String>>() {
        }.getType());
        int scrollY = firstWebView.getScrollY();
        // For example, a scroll of 1200 is stored as "1200-" followed by the current millisecond
        // time.
        String value = String.format(Locale.CHINA, "%d-%d", firstWebView.getScrollY(), System.currentTimeMillis());

        // Scrolling back to the top (0) removes an existing entry instead of storing a zero.
        if (map.containsKey(statusId)) {
            if (scrollY == 0) {
                map.remove(statusId);
            } else {
                map.put(statusId, value);
            }
        } else {
            if (scrollY != 0) {
                // The map holds at most 50 entries: at exactly 50, the first key in iteration
                // order is removed before a new one is added.
                if (map.keySet().size() == 50) {
                    map.remove(map.keySet().toArray()[0]);
                }
                map.put(statusId, value);
            }
        }

        AppPreferences.setNewsReadPosition(GsonProvider.INSTANCE.getGson().toJson(map));
    }

    private void restoreScrollPosition() {
        if (statusId == 0) {
            return;
        }

        String json = AppPreferences.getNewsReadPosition("{}");
        Map<Long, String> map = GsonProvider.INSTANCE.getGson().fromJson(json, new TypeToken<Map<Long, String>>() {
        }.getType());

        // The saved string splits on "-" into scroll offset and save time, e.g. "1200-<millis>"
        // gives 1200.
        if (map.containsKey(statusId)) {
            String value = map.get(statusId);
            String[] array = value.split("-");
            int scrollY = Integer.parseInt(array[0]);
            long timestamp = Long.parseLong(array[1]);

            // Only positions saved within the last day (86,400,000 ms) are restored; older entries
            // stay in the map but are skipped.
            if (System.currentTimeMillis() - timestamp < DateUtils.DAY_IN_MILLIS) {
                // The 500 ms delay gives the finished page time to lay out its content, so the
                // scroll offset has something to apply to.
                firstWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        firstWebView.scrollTo(0, scrollY);
                    }
                }, 500);
            }
        }
    }

    private void destroyWebView(WebView webView) {
        // A view with no parent is skipped, so it is not destroyed twice.
        if (webView == null || webView.getParent() == null) {
            return;
        }
        ((ViewGroup) webView.getParent()).removeView(webView);
        // The view is detached from its parent before destroy so the layout no longer holds it.
        webView.removeAllViews();
        webView.destroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // From API 21 on the upload goes through uploadMessageLollipop, which onShowFileChooser
        // set.
        if (Build.VERSION.SDK_INT >= 21) {
            Uri[] results = null;
            //Check if response is positive
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 1) {
                    //此处一定要防止出现空指针异常，否则直接crash
                    if (null == uploadMessageLollipop) {
                        return;
                    }
                    // A camera capture can return no intent; then the photo path prepared earlier
                    // is returned. Otherwise the picked content URI from the intent data is used.
                    if (null == intent) {
                        if (photoPath != null) {
                            results = new Uri[]{Uri.parse(photoPath)};
                        }
                    } else {
                        String dataString = intent.getDataString();
                        if (dataString != null) {
                            results = new Uri[]{Uri.parse(dataString)};
                        }
                    }
                }
            }
            // Answers the pending callback, if any, with null when the result is not OK, and then
            // clears it so the next chooser starts fresh.
            if (uploadMessageLollipop != null) {
                uploadMessageLollipop.onReceiveValue(results);
                uploadMessageLollipop = null;
            }
        } else {
            // Older versions answer the single-Uri callback and clear it.
            if (requestCode == 1) {
                //此处一定要防止出现空指针异常，否则直接crash
                if (null == uploadMessage) return;
                Uri result = intent == null || resultCode != 6 ? null : intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    private String encodeUrl(String url) {
        try {
            // If encoding fails, the raw URL is used in the fallback page's query.
            return URLEncoder.encode(url, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    public void openInBrowser() {
        // Opens the unwrapped target of the URL the fragment was created with, not the page now
        // shown.
        String realUrl = resolveUrl(url);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(realUrl)));
    }

    public void copyLink() {
        String realUrl = resolveUrl(url);
        // Html.fromHtml turns HTML entities into plain characters before copying, for example
        // "&amp;" into "&".
        ClipboardHelper.copy(getContext(), Html.fromHtml(realUrl));
        ToastUtils.show("已复制到剪切板");
    }

    public void showMoreMenu() {
        if (getContext() == null) {
            return;
        }

        // The sheet is filled from the menu resource, and taps go to openInBrowser or copyLink.
        BottomSheetMenu menu = new BottomSheetMenu(getContext());
        new MenuInflater(getContext()).inflate(R.menu.webview_more_menu, menu);
        BottomSheetListener listener = new BottomSheetListener() {
            @Override
            public void onSheetShown(@NonNull BottomSheet bottomSheet) {
            }

            @Override
            public void onSheetItemSelected(@NonNull BottomSheet bottomSheet, MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_open:
                        openInBrowser();
                        break;
                    case R.id.menu_copy:
                        copyLink();
                        break;
                }
            }

            @Override
            public void onSheetDismissed(@NonNull BottomSheet bottomSheet, int i) {
            }
        };

        // The sheet style follows the app's night mode setting.
        new BottomSheet.Builder(
                getContext(),
                AppEngine.getInstance().isNightMode() ? R.style.MyBottomSheetNightStyle : R.style.MyBottomSheetStyle)
                .setMenu(menu)
                .setListener(listener)
                .show();
    }

    public boolean redirectToSecondWebView(String url, WebView view) {
        //Redirect to the second page
        if (view.getId() == R.id.first_webview && proxyTriggered) {
            // Loads in the second view, makes it the target for back and scroll, and tells the
            // listener before the panel slides open.
            secondWebView.loadUrl(url);
            activeWebView = secondWebView;
            if (listener != null) {
                listener.onVisibilityChanged(false);
            }
            showSecondPage();
            return true;
        }
        return false;
    }

    public void showSecondPage() {
        // The original target is loaded only when the second view has no page yet.
        if (TextUtils.isEmpty(secondWebView.getUrl())) {
            secondWebView.loadUrl(resolveUrl(url));
        }

        // The first layout's height sets how far the panel grows; starting at 1 px lets it grow
        // from nearly nothing.
        final int firstHeight = firstLayout.getMeasuredHeight();
        secondLayout.getLayoutParams().height = 1;
        secondLayout.setVisibility(View.VISIBLE);
        secondLayout.requestLayout();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The height grows linearly, e.g. with firstHeight 1000 it is 500 px at the
                // halfway point; the last frame switches to MATCH_PARENT so the panel then follows
                // later size changes.
                int height = interpolatedTime == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (firstHeight * interpolatedTime);
                secondLayout.getLayoutParams().height = height;
                secondLayout.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // The panel opens over 200 ms at constant speed.
        animation.setDuration(200);
        animation.setInterpolator(new LinearInterpolator());
        secondLayout.startAnimation(animation);
    }

    public void hideSecondPage() {
        // Reads the first layout's height as the starting size, shrinking linearly over 200 ms.
        final int firstHeight = firstLayout.getMeasuredHeight();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // At the end the panel is hidden rather than set to zero height; its height keeps
                // the value from the last frame before that.
                if (interpolatedTime == 1) {
                    secondLayout.setVisibility(View.GONE);
                } else {
                    // Halfway, with firstHeight 1000, the height is 1000 - 500 = 500 px.
                    secondLayout.getLayoutParams().height = firstHeight - (int) (firstHeight * interpolatedTime);
                    secondLayout.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        animation.setDuration(200);
        animation.setInterpolator(new LinearInterpolator());
        secondLayout.startAnimation(animation);
    }

}

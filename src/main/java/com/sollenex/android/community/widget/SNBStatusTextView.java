package com.sollenex.android.community.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.http.SslError;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.base.util.FontSizeUtil;
import com.sollenex.android.base.util.StatusUtils;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.common.imagebrowse.launcher.ImageBrowseLauncher;
import com.sollenex.android.common.model.ImageViewPosition;
import com.sollenex.android.common.utils.JsonUtils;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.commonui.utils.DisplayHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class SNBStatusTextView extends LinearLayout {
    private Context context;
    private WebView webView;
    private RenderCompleteListener renderCompleteListener;
    private boolean pageInitialized;

    public interface RenderCompleteListener {
        void onRenderComplete();
    }

    /**
     * May be set at any time; a render message that arrives while no listener is set is dropped.
     */
    public void setOnRenderCompleteListener(RenderCompleteListener renderCompleteListener) {
        this.renderCompleteListener = renderCompleteListener;
    }

    public SNBStatusTextView(Context context) {
        this(context, null);
    }

    public SNBStatusTextView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SNBStatusTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initWebView();
    }

    private void initWebView() {
        // The WebView is created and added in code, so every constructor path gets it. It matches
        // the parent's width and wraps its content's height.
        webView = new WebView(context);
        webView.setBackgroundColor(ResourceUtils.getColor(R.color.transparent));
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(webView, layoutParams);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setLoadWithOverviewMode(true);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new BridgeWebViewClient());

        String template = StatusUtils.getStatusTemplate(context);
        if (AppEngine.getInstance().isNightMode()) {
            // Night-mode markup sits inside an HTML comment bounded by these markers. Removing
            // both markers turns that block into live markup; in day mode it stays commented out.
            template = template.replace("<!--nightmode", "")
                    .replace("nightmode!-->", "");
        }
        // Reads the stored font size level, defaulting to 1 when unset, and maps it to a size that
        // replaces every #{FONT_SIZE} placeholder.
        int fontSize = FontSizeUtil.getTextSize(SnowballPreferences.getInstance().getInt(ResourceUtils.getString(R.string.key_font_size_level), 1));
        template = template.replace("#{FONT_SIZE}", String.valueOf(fontSize));
        // The asset folder base URL lets relative paths in the template resolve to files bundled
        // under status_template.
        webView.loadDataWithBaseURL("file:///android_asset/status_template/", template, "text/html", "utf-8", null);
    }

    private void showImageBrowser(JsonObject jsonObject) {
        String currentUrl = JsonUtils.getString(jsonObject, "currentUrl");
        String urls = JsonUtils.getString(jsonObject, "urls");
        JsonObject currentPosition = jsonObject.getAsJsonObject("currentPosition");
        ImageBrowseLauncher.from(context)
                .builder()
                .setCurrentUrl(currentUrl)
                .setUrls(urls)
                .setImagePositions(buildImagePositions(currentUrl, currentPosition))
                .setShowAnimation(true)
                .start();
    }

    /**
     * Scales the page's top, width and height with DisplayHelper.dp2px, then offsets top by the
     * WebView's screen y. For example, if dp2px maps 50 to 100 and the WebView sits at y 300, top
     * becomes 400. The left edge is the WebView's own screen x, not an offset sent by the page.
     */
    private ArrayList<ImageViewPosition> buildImagePositions(String currentUrl, JsonObject position) {
        ArrayList<ImageViewPosition> imageViewPositions = new ArrayList<>();
        int top = JsonUtils.getInt(position, "top");
        int width = JsonUtils.getInt(position, "width");
        int height = JsonUtils.getInt(position, "height");

        int[] screenPositions = new int[2];
        webView.getLocationOnScreen(screenPositions);

        top = (int) (DisplayHelper.dp2px(context, top) + screenPositions[1]);
        width = (int) DisplayHelper.dp2px(context, width);
        height = (int) DisplayHelper.dp2px(context, height);
        imageViewPositions.add(new ImageViewPosition(currentUrl, screenPositions[0], top, width, height));
        return imageViewPositions;
    }

    private class BridgeWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @SuppressLint("NewApi")
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling makes the WebView refuse any resource whose certificate fails validation;
            // a null handler is skipped and exceptions are only printed.
            if (handler != null) {
                try {
                    handler.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("js://")) {
                String content = url.replace("js://", "");
                try {
                    // If decoding fails, the still-encoded text is kept and compared against the
                    // cases below.
                    content = URLDecoder.decode(content, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.instance.log(e);
                }
                if ("init_complete".equals(content)) {
                    pageInitialized = true;
                } else if("render_complete".equals(content)) {
                    if (renderCompleteListener != null) {
                        renderCompleteListener.onRenderComplete();
                    }
                } else if (content.startsWith("{")) {
                    JsonObject jsonObject = GsonProvider.get().fromJson(content, JsonObject.class);
                    String event = JsonUtils.getString(jsonObject, "name");
                    JsonObject data = jsonObject.getAsJsonObject("data");
                    if ("viewImage".equals(event)) {
                        showImageBrowser(data);
                    }
                }
                return true;
            } else {
                // Links tapped in the content open through the app router, while the WebView stays
                // on the template.
                UrlRouter.open(url, context);
                return true;
            }
        }
    }
}

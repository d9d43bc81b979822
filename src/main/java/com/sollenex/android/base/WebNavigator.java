package com.sollenex.android.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.rensara.framework.log.debug.Logger;
import com.rensara.framework.router.RouterHelper;
import com.sollenex.android.base.util.ToastUtils;

/**
 * Opens the app's web pages in the in-app browser, and warms the web engine up so that the first
 * page opens fast.
 */
public class WebNavigator {

    /** The page that offers the newest version of the app. */
    static final String UPDATE_PATH = "/download/android";

    private static WebNavigator instance;

    private Context context;
    private volatile boolean preloaded;

    private WebNavigator() {
    }

    public static synchronized WebNavigator getInstance() {
        if (instance == null) {
            instance = new WebNavigator();
        }
        return instance;
    }

    public static void init(Context context) {
        getInstance().context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Creates one web view on the main thread, which loads the web engine; later calls do nothing.
     */
    public void preload(final Context context) {
        if (preloaded) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (preloaded) {
                    return;
                }
                try {
                    new WebView(context.getApplicationContext()).destroy();
                    preloaded = true;
                } catch (RuntimeException e) {
                    // No web engine on this device: pages load it when they open.
                    Logger.error(e);
                }
            }
        });
    }

    public boolean isPreloaded() {
        return preloaded;
    }

    /**
     * Opens the update page, which offers the newest version; when asked, tells the user if the
     * page can't be opened.
     */
    public void checkUpdate(Activity activity, boolean notify) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_url", UrlBuilder.buildUrl(UPDATE_PATH));
        if (!RouterHelper.navigate(activity, "/h5", bundle) && notify) {
            ToastUtils.show("无法打开更新页面");
        }
    }
}

package com.sollenex.android.trade.broker.bind;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.sollenex.android.base.AccountGate;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.trade.TradeUrls;

/**
 * The addresses where the user binds a broker account: the broker's own bind page, opened on the
 * app's web host and told the app's version, so the page can send the bound account back.
 */
public final class TradeUrlBinder {

    private TradeUrlBinder() {
    }

    /**
     * The broker's bind address (a path goes on the web host) with the app's version; empty stays
     * empty.
     */
    public static String buildBindUrl(Context context, String bindUrl) {
        if (TextUtils.isEmpty(bindUrl)) {
            return bindUrl;
        }
        Uri.Builder builder = Uri.parse(UrlBuilder.buildUrl(bindUrl)).buildUpon();
        if (context != null) {
            builder.appendQueryParameter("xq_version", AccountGate.getInstance().getVersionName(context));
        }
        return builder.build().toString();
    }

    /**
     * The trade site's bind page that opens the broker's bind address; empty stays empty.
     */
    public static String wrapBindUrl(Context context, String bindUrl) {
        if (TextUtils.isEmpty(bindUrl)) {
            return bindUrl;
        }
        return Uri.parse(TradeUrls.getBaseUrl() + "/bind").buildUpon()
                .appendQueryParameter("url", buildBindUrl(context, bindUrl))
                .build().toString();
    }
}

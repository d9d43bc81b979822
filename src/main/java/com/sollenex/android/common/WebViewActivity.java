package com.sollenex.android.common;

import android.text.TextUtils;

import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.h5.H5Activity;

/**
 * A plain web page (news, reports, documents): "extra_url_path" (or "extra_url") is the address,
 * or a path on the app's web host. The page shows in the app's web page screen.
 */
public class WebViewActivity extends H5Activity {

    @Override
    protected String getPageUrl() {
        String url = getIntent().getStringExtra("extra_url_path");
        if (TextUtils.isEmpty(url)) {
            return super.getPageUrl();
        }
        return UrlBuilder.buildUrl(url);
    }
}

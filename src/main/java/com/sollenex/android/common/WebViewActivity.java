package com.sollenex.android.common;

import android.os.Bundle;
import android.text.TextUtils;

import com.sollenex.android.R;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.temp.classes.AppBaseActivity;

/**
 * A plain web page (news, reports, documents) in {@link WebViewFragment}: "extra_url_path" (or
 * "extra_url") is the address, or a path on the app's web host; "extra_status_id" the status the
 * page belongs to, "extra_source" where it was opened from, "extra_from_ad" an ad's page.
 */
public class WebViewActivity extends AppBaseActivity {

    private WebViewFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);

        String url = getIntent().getStringExtra("extra_url_path");
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra("extra_url");
        }
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.shared_single_fragment_container);
        if (fragment == null) {
            fragment = WebViewFragment.newInstance(UrlBuilder.buildUrl(url), getIntent().getBooleanExtra("extra_from_ad", false),
                    getIntent().getLongExtra("extra_status_id", 0), getIntent().getStringExtra("extra_source"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.shared_single_fragment_container, fragment)
                    .commitNow();
        }
    }

    /** Back steps through the page's history first. */
    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.canGoBack()) {
            fragment.goBack();
            return;
        }
        super.onBackPressed();
    }
}

/*
 * First guide screen, shown with the action bar hidden, offering three choices: import stocks
 * through an in-app URL route, log in, or skip. Each tap records a tracking event in the same
 * event group with a different code. Only skip finishes the page, and it first saves a preference
 * that the user skipped importing.
 */
package com.sollenex.android.common.userguide;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.LoginRouter;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.common.UrlRouter;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.temp.AppBaseActivity;

/**
 * 用户向导选自选页面
 */

public class UserGuideImportStocksActivity extends AppBaseActivity implements View.OnClickListener {
    @Override
    protected boolean supportsSwipeBack() {
        return false;
    }

    private TextView loginView;
    private TextView skipView;
    private TextView importView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_user_guide_import_stocks);
        initCustomTitle();
    }

    private void initCustomTitle(){
        loginView = (TextView) findViewById(R.id.tv_login);
        skipView = (TextView) findViewById(R.id.tv_skip);
        importView = (TextView) findViewById(R.id.tv_import_stock);
        loginView.setOnClickListener(this);
        skipView.setOnClickListener(this);
        importView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_import_stock:
                UrlRouter.route("http://app.example/stock/option-import?guide=true",this);
                EventTracker.track(new TrackEvent(2601, 0));
                break;
            case R.id.tv_login:
                EventTracker.track(new TrackEvent(2601, 2));
                LoginRouter.startLogin(this,true);
                break;
            // Skip is the only branch that finishes here; import and login do not finish the page
            // themselves.
            case R.id.tv_skip:
                EventTracker.track(new TrackEvent(2601, 1));
                SnowballPreferences.setUserSkipImportStock(this, true);
                finishPage();
                break;
        }
    }

    private void finishPage(){
        // Finishes with the same fade animation pair used by RecommendUserActivity.closePage.
        finish();
        overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);
    }
}

/*
 * Hosts a PortfolioListFragment full screen in landscape. The title feature, the fullscreen flag
 * and the orientation are set before super.onCreate. The fragment is built from intent extras
 * unless the fragment manager already holds one, and either way it is switched to landscape and
 * told it is shown. Tapping the portrait image closes the screen.
 */
package com.sollenex.android.stock;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.common.listener.SafeClickListener;
import com.sollenex.android.stock.fragment.PortfolioListFragment;
import com.sollenex.android.stock.model.Portfolio;
import com.sollenex.temp.AppBaseActivity;

/**
 * Full-screen landscape portfolio list.
 */
public class HorizontalPortfolioItemNewActivity extends AppBaseActivity {
    /**
     * Either restored by the fragment manager or newly created in onCreate; it is non-null from
     * then on.
     */
    private PortfolioListFragment portfolioFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is set, which is why this runs
        // ahead of super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        super.onCreate(savedInstanceState);
        setStatusBarTintEnabled(false);
        setContentView(R.layout.activity_horizontal_portfolio_item_new);

        // After the activity is recreated, the manager restores the fragment into the container,
        // so looking it up first avoids adding a second copy.
        portfolioFragment = (PortfolioListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.portfolio_container);
        if (portfolioFragment == null) {
            // Every argument comes from the intent extras, so the launching intent must carry
            // them; getExtras() being null would throw here.
            portfolioFragment =
                    PortfolioListFragment.newInstance(getIntent().getExtras().getInt("arg_category"),
                            getIntent().getExtras().getLong("arg_user_id"),
                            (Portfolio) getIntent().getExtras().getParcelable("arg_portfolio"),
                            true,
                            getIntent().getExtras().getString("arg_order_by"),
                            getIntent().getExtras().getInt("arg_order"));

            // commitAllowingStateLoss does not throw if the activity state has already been saved.
            getSupportFragmentManager().beginTransaction().add(R.id.portfolio_container, portfolioFragment).commitAllowingStateLoss();
        }

        // This runs for both a new and a restored fragment, so the landscape mode is reapplied
        // after recreation too.
        portfolioFragment.enterLandscape();
        // The list loads when it is told it shows, once it is created.
        portfolioFragment.dispatchShow();

        findViewById(R.id.turn_to_portrait_image).setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initAppRouter() {
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }

    @Override
    protected boolean supportsSwipeBack() {
        // Returning false turns off swipe-back for this screen.
        return false;
    }
}

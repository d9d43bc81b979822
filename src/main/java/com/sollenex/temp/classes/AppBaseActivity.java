/*
 * Wraps each screen's content in a shared root layout that has its own title bar, and applies
 * locale and keep-screen-on settings held in static fields shared by all instances. onCreate
 * inflates the root layout and keeps the title and bar views; setContentView then puts the
 * screen's layout into the content frame and installs the root. onCreate must therefore run before
 * either setContentView overload. attachBaseContext wraps the context with the static locale when
 * one is set. onResume and onPause track the one resumed instance statically and refresh a mask
 * view from the AppVisibility flag.
 */
package com.sollenex.temp.classes;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensara.framework.router.Router;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.commonui.base.AppVisibility;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.commonui.language.LanguageContextWrapper;
import com.sollenex.app.AppService;
import com.sollenex.temp.R;

import java.util.Locale;

public class AppBaseActivity extends com.sollenex.temp.AppBaseActivity implements AliveCheck {
    private RelativeLayout actionBar;

    private static AppBaseActivity resumedInstance;
    private static Locale languageLocale;
    private TextView titleView5;
    private boolean actionBarEnabled = true;

    private AppVisibility themeHelper;
    private static boolean keepScreenOn = false;
    private View rootView;
    protected View maskView;
    protected boolean resumed2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the setting is already in place while the parent's
        // onCreate runs.
        setStatusBarTintEnabled(false);
        super.onCreate(savedInstanceState);

        ((AppService) Router.INSTANCE.getService("App")).ensureInitialized();

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // keepScreenOn is static and read only here, so a change affects only activities created
        // after it.
        if (keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Inflated without a parent and not yet shown; it becomes the window content only when
        // setContentView is called.
        rootView = LayoutInflater.from(this).inflate(R.layout.common_root_layout, null, false);
        titleView5 = (TextView) rootView.findViewById(R.id.common_action_bar_title);
        actionBar = (RelativeLayout) rootView.findViewById(R.id.common_action_bar);
        // By default this is the same bar found above; a subclass overriding initCustomTitle gets
        // the themed background applied to whatever it returns.
        RelativeLayout customTitle = initCustomTitle();
        customTitle.setBackgroundColor(ResourceUtils.resolveThemeColor(R.attr.attr_bg_action_bar, getTheme()));

        rootView.findViewById(R.id.common_action_bar_back).setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  AppBaseActivity.this.onBackPressed();
              }
          });

        // Cached here because onResume reads it; onResume before onCreate would have no helper.
        themeHelper = AppVisibility.getInstance();
    }

    @Override
    protected boolean supportsSwipeBack() {
        // Swipe-back follows actionBarEnabled, which starts true and is not changed here.
        return actionBarEnabled;
    }

    @Override
    protected void attachBaseContext(Context context) {
        // With no locale chosen the incoming context is used unchanged.
        if (languageLocale == null) {
            super.attachBaseContext(context);
            return;
        }
        Context newContext = LanguageContextWrapper.wrap(context, languageLocale);
        super.attachBaseContext(newContext);
    }

    @Override
    public boolean usesActionBar() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        ((FrameLayout) rootView.findViewById(R.id.common_content_layout)).addView(View.inflate(this, layoutResID, null));
        super.setContentView(rootView);
    }

    @Override
    public void setContentView(View view) {
        ((FrameLayout) rootView.findViewById(R.id.common_content_layout)).addView(view);
        super.setContentView(rootView);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Title calls made before onCreate has found the title view are dropped.
        if (titleView5 == null) return;
        titleView5.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        if (titleView5 == null) return;
        titleView5.setText(titleId);
    }

    public RelativeLayout initCustomTitle() {
        return actionBar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed2 = true;
        // Static pointer to whichever activity is in front; onPause clears it.
        resumedInstance = this;
        // An enabled flag hides the mask, a disabled one shows it.
        setMaskVisible(themeHelper.isEnabled());
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed2 = false;
        resumedInstance = null;
    }

    @Override
    public boolean isAlive() {
        // Reports alive until the activity is destroyed, including while paused or stopped.
        return !isDestroyed();
    }

    // The mask is hidden when the flag is true and shown otherwise.
    public void setMaskVisible(boolean visible) {
        // maskView is null unless a subclass assigns it, in which case the call does nothing.
        if (maskView != null) {
            maskView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }
}

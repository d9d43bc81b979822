/*
 * An activity hosting an InterestedStockFragment for picking stocks of interest, run in one of two
 * modes read from the launching intent. In "guide" mode, reached through start() for a result, the
 * fragment gets an empty list, a close button is shown, and finishing returns RESULT_OK. In any
 * other mode, the intent's stocks are shown with a skip option, and both finishing and skipping
 * route through sendPageEvent, which opens MainActivity and finishes this activity. Touch handling
 * hides the soft keyboard when a press lands outside the focused EditText. initAppRouter swaps in
 * a night theme when night mode is on.
 */
package com.sollenex.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.base.AppEngine;
import com.sollenex.android.base.preferences.AppPreferences;
import com.sollenex.android.base.preferences.SnowballPreferences;
import com.sollenex.android.common.model.InterestStock;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.push.PushManager;
import com.sollenex.temp.AppBaseActivity;

import java.util.ArrayList;

public class InterestedActivity extends AppBaseActivity {

    @BindView(R.id.skip_layout)
    View skipLayout;
    @BindView(R.id.iv_close)
    ImageView ivClose;

    private InterestedStockFragment interestedFragment;
    /**
     * "guide" selects guide mode; it falls back to "" when the intent has no type extra, so later
     * equals calls cannot hit null.
     */
    private String type = "";
    private ArrayList<InterestStock> stocks = new ArrayList<InterestStock>();
    /**
     * Used by clickSkip to choose tracking code 1 or 4; it turns false only when showStockFragment
     * runs with an existing fragment.
     */
    private boolean isFirstPage = true;


    /**
     * Returns silently when either argument is null. Otherwise it always launches in guide mode,
     * with a slide-from-bottom animation.
     */
    public static void start(Activity context, ArrayList<InterestStock> stocks, int requestCode) {
        if (context == null || stocks == null)
            return;
        Intent intent = new Intent(context, InterestedActivity.class);
        intent.putExtra("type", "guide");
        intent.putExtra("stock", stocks);
        context.startActivityForResult(intent, requestCode);
        context.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_interest);
        ButterKnife.bind(this);

        SnowballPreferences.setSplashAdShowTime(this, System.currentTimeMillis());
        // Must run before setupViews, which reads the type and stocks fields that initCustomTitle
        // assigns from the intent.
        initCustomTitle();
        setupViews(stocks);

        EventTracker.track(new TrackEvent(999, 0));
    }

    private void initCustomTitle() {
        // Replaces the empty list from the field initializer; the result is null if the intent
        // carries no "stock" extra.
        stocks = getIntent().getParcelableArrayListExtra("stock");
        type = getIntent().getStringExtra("type");
        if (type == null)
            type = "";
    }

    @Override
    public void onBackPressed() {
        // Clears the push manager's initialized flag and sends the whole task to the background
        // instead of finishing, so the activity stays alive.
        PushManager.getInstance().initialized.set(false);
        moveTaskToBack(true);
    }

    @OnClick(R.id.skip_layout)
    public void clickSkip(View view) {
        // sendPageEvent calls finish(), but that only schedules teardown, so the tracking below
        // still runs.
        AppPreferences.setShowTip(true);
        sendPageEvent(2);
        TrackEvent event = new TrackEvent(999, 1);
        if (isFirstPage) {
            EventTracker.track(event);
        } else {
            EventTracker.track(new TrackEvent(999, 4));
        }
    }

    public void sendPageEvent(int status) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setPackage(AppEngine.getInstance().getContext().getPackageName());
        // The status extra is attached only outside guide mode: 1 when the fragment finishes, 2
        // when the user skips.
        if (!"guide".equals(type)) {
            intent.putExtra("interest_to_main", status);
        }

        startActivity(intent);
        overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);

        SnowballPreferences.setFirstShowInterest(this, false);
        finish();
    }

    private void setupViews(ArrayList<InterestStock> stocks) {
        ivClose.setOnClickListener(this::onCloseClicked);

        // Guide mode ignores the passed stocks and gives the fragment an empty list.
        if (type.equals("guide")) {
            skipLayout.setVisibility(View.GONE);
            ivClose.setVisibility(View.VISIBLE);
            showStockFragment(new ArrayList<InterestStock>());
        } else {
            skipLayout.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.GONE);
            showStockFragment(stocks);
        }
    }

    private void onCloseClicked(View view) {
        finish();
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    private void onFragmentReady(Fragment fragment) {
        sendPageEvent(1);
    }

    private void showStockFragment(ArrayList<InterestStock> stocks) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Arguments are set only when the fragment is first created, so on reuse the stocks passed
        // in are ignored.
        boolean reused = interestedFragment != null;
        if (interestedFragment == null) {
            interestedFragment = new InterestedStockFragment();

            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            bundle.putParcelableArrayList("stock", stocks);
            interestedFragment.setArguments(bundle);
        }
        // commitAllowingStateLoss lets the transaction commit even after the activity state has
        // been saved, at the cost of possibly losing it on restore.
        transaction.replace(R.id.interest_content, interestedFragment).commitAllowingStateLoss();
        // Reattached on every call, so a reused fragment still reports completion to this
        // activity.
        interestedFragment.setSnowballListener(this::onInterestFinished);
        if (reused) {
            isFirstPage = false;
        }
    }

    private void onInterestFinished() {
        AppPreferences.setShowTip(false);
        // Guide mode hands control back to the caller through the result; otherwise it continues
        // to MainActivity with status 1.
        if (type.equals("guide")) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            onFragmentReady(interestedFragment);
        }
    }

    // 点击键盘以外区域 隐藏键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        //获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only key-down presses are checked, so one tap hides the keyboard at most once.
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        // The event is always passed on, so the touched view still receives it after the keyboard
        // is hidden.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();

            // The bounds are strict. For an EditText at left 40, top 200, width 300 and height 50,
            // a touch is inside only when 40<x<340 and 200<y<250; a touch at (100, 300) counts as
            // outside and hides the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略
        return false;
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was opened with SHOW_FORCED.
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void initAppRouter() {
        // Night mode sets the night theme and skips the superclass setup; otherwise only the
        // superclass behaviour runs.
        if (AppEngine.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.initAppRouter();
        }
    }
}

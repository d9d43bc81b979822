/*
 * Base for the app's screens, which ties shared behaviour to the activity lifecycle. onCreate sets
 * up the router and theme ahead of the platform call, then a centred custom title and action-bar
 * styling. onStart colours the status bar; onResume and onPause send page events tagged with the
 * page info and a session id taken from pageStartTime, and onStop can report a stay duration. One
 * loading dialog is kept in progressDialog. RxJava subscriptions and disposables gathered during
 * the screen's life are released in onDestroy, and screens started for a result get slide
 * animations and this page's info as their source.
 */
package com.sollenex.temp;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TextView;

import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.base.swipe.SwipeBackHelper;
import com.rensara.framework.log.debug.Logger;
import com.rensara.framework.router.Router;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.commonui.base.ActivityStatusBarHelper;
import com.sollenex.android.commonui.base.ResourceUtils;
import com.sollenex.android.commonui.utils.StatusBarHelper;
import com.sollenex.android.commonui.widget.LoadingDialog;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.app.AppModuleService;
import com.sollenex.gear.common.PageLifecycleMonitor;
import com.sollenex.gear.common.SNBPageInfo;

import rx.Subscription;
import rx.internal.util.SubscriptionList;

/**
 * Activity基类
 */
public abstract class AppBaseActivity extends AppCompatActivity implements AliveCheck {
  /**
   * Filled by addSubscription; every entry is unsubscribed in onDestroy.
   */
  private final SubscriptionList subscriptions = new SubscriptionList();
  /**
   * Set by setPageInfo. Page events are sent only while it is non-null, and it is passed to in-app
   * screens started for a result as their source page info.
   */
  private SNBPageInfo pageInfo;
  /**
   * Read from the launching intent and added to each page event when present.
   */
  private SNBPageInfo sourcePageInfo;
  protected Dialog progressDialog;
  /**
   * Read only by isDestroyed below API 17.
   */
  private boolean destroyed = false;
  private boolean restarted = false;
  /**
   * True from onCreate, onStart and onResume; false after onPause, onStop and onDestroy. The back
   * key is ignored while it is false.
   */
  private boolean resumed = false;
  /**
   * 在onDestroy中注销的本地广播接收器
   */
  private BroadcastReceiver broadcastReceiver;
  /**
   * Set in onStart; the duration reported in onStop is measured from it.
   */
  private long resumeTime = 0;
  /**
   * 页面事件数据上报参数
   */
  private boolean pageTrackingEnabled = false;
  private TrackEvent pageEvent = null;
  /**
   * When disabled, onStart leaves the status bar alone.
   */
  private boolean statusBarTintEnabled = true;
  /**
   * Set by setStatusBarColor so that onStart keeps that colour's window setup and does not redo
   * it.
   */
  private boolean statusBarColorSet = false;

  /**
   * Serves as the session id of page events, and is reset on a resume that comes more than a
   * second after it.
   */
  private long pageStartTime;
  /**
   * Stays null when there is no action bar, which makes both setTitle overrides do nothing.
   */
  private TextView titleView = null;

  /**
   * RxJava Disposable容器
   */
  protected io.reactivex.disposables.CompositeDisposable compositeDisposable;

  public void setPageInfo(int pageId, String pageIdList, String expand) {
    pageInfo = new SNBPageInfo(pageId, pageIdList, expand);
  }

  /**
   * 通用事件上报基本实现
   */
  public TrackEvent createTrackEvent(int webviewCode, int nativeCode) {
    // Every event from one visit shares the same session_id. For example, a page started at 1700
    // ms tags its events "1700" until a later resume resets pageStartTime.
    TrackEvent trackEvent = new TrackEvent(webviewCode, nativeCode);
    trackEvent.addProperty("session_id", String.valueOf(pageStartTime));
    return trackEvent;
  }

  public void setBroadcastReceiver(BroadcastReceiver broadcastReceiver) {
    this.broadcastReceiver = broadcastReceiver;
  }

  @Override
  @CallSuper
  protected void onPostCreate(@Nullable Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // Subclasses return false from supportsSwipeBack to opt out.
    if (supportsSwipeBack()) {
      SwipeBackHelper.getInstance().attach(this);
    }
  }

  /**
   * Picks the theme before the content is made. The manifest's theme stays, except that a screen
   * on the plain day theme takes the night theme in night mode; screens with their own day and
   * night themes override this.
   */
  protected void setupTheme() {
    if (com.sollenex.android.base.AppEngine.getInstance().isNightMode()) {
      try {
        if (getPackageManager().getActivityInfo(getComponentName(), 0).getThemeResource() == R.style.SNB_Theme) {
          setTheme(R.style.SNB_Theme_Night);
        }
      } catch (android.content.pm.PackageManager.NameNotFoundException e) {
        Logger.INSTANCE.error("no theme for " + getComponentName(), e);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // Both run before super.onCreate, because setTheme only takes effect before the window's
    // content is created.
    initAppRouter();
    setupTheme();

    super.onCreate(savedInstanceState);
    pageStartTime = System.currentTimeMillis();

    if (getIntent() != null) {
      sourcePageInfo = getIntent().getParcelableExtra("extra_source_page_info");
    }

    if (usesActionBar() && getSupportActionBar() != null) {
      // initCustomTitle sets the display options to the custom view alone, which clears home and
      // title; the two calls below turn the home and up button back on.
      initCustomTitle();
      applyActionBarBackground(true);

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      getSupportActionBar().setElevation(0);
    }

    resumed = true;
    compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
  }

  /**
   * 自定义居中标题栏
   */
  private void initCustomTitle() {
    final ActionBar actionBar = getSupportActionBar();
    titleView = new TextView(getApplicationContext());
    ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.CENTER;
    titleView.setLayoutParams(layoutParams);
    titleView.setTextColor(ResourceUtils.getThemeColor(R.attr.attr_nav_text_color, this));
    titleView.setGravity(Gravity.CENTER);
    titleView.setTextSize(18);
    titleView.setLines(1);
    titleView.setEllipsize(TextUtils.TruncateAt.END);

    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

    actionBar.setCustomView(titleView);
  }

  @Override
  public void setTitle(CharSequence title) {

    // super.setTitle is not called, so the text appears only in the custom title view.
    if (titleView != null) {
      titleView.setText(title);
    }
  }

  @Override
  public void setTitle(int titleId) {
    if (titleView != null) {
      titleView.setText(titleId);
    }
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    restarted = true;
  }

  public boolean isRestarted() {
    return restarted;
  }

  @Override
  public void finish() {
    // Every finish goes through the slide-out animation.
    finishWithAnimation(R.anim.push_left_in, R.anim.push_right_out);
  }

  public void finishWithAnimation(int inAnimId, int outAnimId) {
    // overridePendingTransition has to follow finish to apply to this exit.
    super.finish();
    dismissDialog();
    overridePendingTransition(inAnimId, outAnimId);
  }

  protected void initAppRouter() {
    // The "App" service can be absent, in which case no router is set up.
    AppModuleService appModuleService = (AppModuleService) Router.INSTANCE.getService("App");
    if (appModuleService != null) {
      appModuleService.initRouter(this);
    }
  }

  protected void applyStatusBar(boolean visible) {
    applyStatusBarStyle(visible, false);
  }

  protected void applyStatusBarStyle(boolean visible, boolean isTranslucentNav) {
    // Below Lollipop the colour passed is 0; from Lollipop on it is the theme's nav colour.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      StatusBarHelper.setColor(this, 0, visible, isTranslucentNav);
    } else {
      StatusBarHelper.setColor(this, ResourceUtils.getThemeColor(R.attr.attr_nav_color, this), visible, isTranslucentNav);
    }
  }

  public void setStatusBarColor(@ColorInt int statusBarColor, boolean supportTranslucentNav) {
    statusBarColorSet = true;
    StatusBarHelper.setColor(this, statusBarColor, true, supportTranslucentNav);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow acts as the back key, including its gate on resumed.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (statusBarTintEnabled) {
      // The bar counts as visible only when the action bar exists and is showing.
      applyStatusBar(getSupportActionBar() != null && getSupportActionBar().isShowing());
      if (!statusBarColorSet) {
        StatusBarHelper.setStatusBarMode(this, true);
        StatusBarHelper.setupWindow(getWindow());
      }
    }

    ActivityStatusBarHelper.applyDarkStatusBarColor(this);
    resumed = true;
    resumeTime = System.currentTimeMillis();

    AppModuleService appModuleService = (AppModuleService) Router.INSTANCE.getService("App");
    if (appModuleService != null) {
      appModuleService.setForeground(true);
    }
  }

  @Override
  protected void onStop() {
    Logger.INSTANCE.d("onStop");
    super.onStop();
    resumed = false;
    // Reports the time since the last onStart: started at 10000 ms and stopped at 25000 ms gives
    // "15000".
    if (pageTrackingEnabled && pageEvent != null) {
      pageEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - resumeTime));
      EventTracker.track(pageEvent);
    }
  }

  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    // Only intents naming a component in this package get the extra. pageInfo may still be null at
    // this point.
    if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(getPackageName())) {
      if (intent.getParcelableExtra("extra_source_page_info") == null) {
        intent.putExtra("extra_source_page_info", pageInfo);
      }//如果上一页面已经有source_page_info，则采用上一页面中的pageInfo
    }
    startActivityForResultWithAnimation(intent, requestCode, R.anim.push_right_in, R.anim.push_left_out);
  }

  public void startActivityForResultWithAnimation(Intent intent, int requestCode, int inAnimId, int outAnimId) {
    super.startActivityForResult(intent, requestCode);
    overridePendingTransition(inAnimId, outAnimId);
  }

  /**
   * 显示对话框
   */
  /**
   * The requesting dialog, for callers that name it the progress.
   */
  public void showProgress() {
    showRequestingDialog();
  }

  public void hideProgress() {
    dismissDialog();
  }

  public Dialog showRequestingDialog() {
    return showDialog(getString(R.string.requesting));
  }

  /**
   * 显示Dialog
   */
  public Dialog showDialog(String msg) {
    // Returns null once the screen is finishing. Otherwise it replaces any earlier dialog, so at
    // most one is referenced.
    if (isFinishing()) {
      return null;
    }
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    progressDialog = new LoadingDialog(this, msg);
    progressDialog.show();

    return progressDialog;
  }

  /**
   * 关闭当前对话框
   */
  public void dismissDialog() {
    // The reference is cleared only after a successful dismiss. A dialog that is not showing keeps
    // its reference until a later showDialog dismisses it, and an IllegalArgumentException from
    // dismiss is ignored.
    if (progressDialog != null && progressDialog.isShowing()) {
      try {
        progressDialog.dismiss();
        progressDialog = null;
      } catch (IllegalArgumentException e) {
      }
    }
  }

  /**
   * The loading dialog without a message, for a screen's request in progress.
   */
  public void showLoading() {
    // Shows the loading dialog with a null message.
    showDialog(null);
  }

  public void hideLoading() {
    dismissDialog();
  }

  public boolean isDialogShowing() {
    return progressDialog != null && progressDialog.isShowing();
  }

  /**
   * 把任务添加到rxJava subscription列表
   */
  public void addSubscription(Subscription s) {
    subscriptions.add(s);
  }

  @Override
  protected void onResume() {
    super.onResume();
    long current = System.currentTimeMillis();
    // A quick resume keeps the session: created at 0 and resumed at 300 ms, it stays 0. Returning
    // after 5000 ms starts a new session at 5000.
    if (current - pageStartTime > 1000) {
      pageStartTime = current;
    }
    sendPageEvent(50);
    resumed = true;

    PageLifecycleMonitor.onActivityResumed(this);
  }

  /**
   * This is a no-op without pageInfo. Only the pause event (51) carries a duration, measured from
   * pageStartTime.
   */
  private void sendPageEvent(int nativeCode) {
    if (pageInfo != null) {
      TrackEvent event = createTrackEvent(1000, nativeCode);
      event.addProperty("page_info", GsonProvider.INSTANCE.getGson().toJson(pageInfo));
      if (sourcePageInfo != null) {
        event.addProperty("source_page_info", GsonProvider.INSTANCE.getGson().toJson(sourcePageInfo));
      }
      if (nativeCode == 51 && pageStartTime > 0) {
        event.addProperty("duration", String.valueOf(System.currentTimeMillis() - pageStartTime));
      }
      EventTracker.track(event);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    sendPageEvent(51);
    resumed = false;

    PageLifecycleMonitor.onActivityPaused(this);
  }

  @Override
  protected void onDestroy() {

    // Clean-up runs before super.onDestroy, and that call is wrapped so a throw from it still lets
    // the dialog close and the final event, which is tracked on every destroy, be sent.
    Logger.INSTANCE.log(this + "---onDestroy");
    resumed = false;
    subscriptions.unsubscribe();
    if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
      compositeDisposable.dispose();
    }
    destroyed = true;

    try {
      if (this.broadcastReceiver != null) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.broadcastReceiver);
      }
    } catch (Exception ex) {
      Logger.INSTANCE.logException(ex);
    }

    try {
      super.onDestroy();
    } catch (Exception ex) {
      Logger.INSTANCE.logException(ex);
    }

    dismissDialog();
    EventTracker.track(new TrackEvent(1000, 24));
  }

  @Override
  public boolean isDestroyed() {
    // Activity.isDestroyed exists from API 17; earlier versions use the flag set in onDestroy.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      return destroyed;
    } else {
      return super.isDestroyed();
    }
  }

  // Activity.isResumed is final on the platform, so the flag has a name of its own.
  public boolean isPageResumed() {
    return resumed;
  }

  @Override
  public boolean isAlive() {
    return !isDestroyed();
  }

  @Override
  public void onBackPressed() {
    // A back press is dropped unless the activity is between a resume and the next pause or stop.
    if (resumed) {
      super.onBackPressed();
    }
  }

  /**
   * 开启页面事件上报，并设置上报页面ID，onStop时上报自onStart起的停留时长
   */
  public void startPageTrack(int pageId) {
    // Once started, the same event is reported on every onStop with the time since the latest
    // onStart.
    pageTrackingEnabled = true;
    pageEvent = new TrackEvent(1000, 23);
    pageEvent.addProperty("pageId", String.valueOf(pageId));
  }

  protected boolean supportsSwipeBack() {
    return true;
  }

  public boolean usesActionBar() {
    return true;
  }

  public void setStatusBarTintEnabled(boolean statusBarTintEnabled) {
    this.statusBarTintEnabled = statusBarTintEnabled;
  }

  public void setStatusBarColorSet(boolean statusBarColorSet) {
    this.statusBarColorSet = statusBarColorSet;
  }

  public void resetActionBarBackground() {
    applyActionBarBackground(false);
  }

  protected void applyActionBarBackground(boolean withBottomDivider) {
    // Assumes the action bar exists; onCreate only calls it when it does, so callers of
    // resetActionBarBackground must ensure the same.
    Drawable actionBarBgDrawable = ResourceUtils.getThemeDrawable(withBottomDivider ? R.attr.attr_action_bar_bg : R.attr.attr_action_bar_bg_without_divider, this);
    this.getSupportActionBar().setBackgroundDrawable(actionBarBgDrawable);
    this.getSupportActionBar().setStackedBackgroundDrawable(actionBarBgDrawable);
  }

}

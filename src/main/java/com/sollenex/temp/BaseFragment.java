/*
 * Base for the app's fragments, following the activity base on the fragment lifecycle. onCreate
 * records the start time and the host activity's source page info and makes the disposable
 * container. onResume and onPause send page events tagged with that info and a session id, and
 * onPause can also report the stay since onResume. It keeps one loading dialog tied to the
 * fragment's view, releases RxJava subscriptions and disposables in onDestroy, animates activity
 * starts, and offers empty hooks that a hosting screen calls on the page it shows.
 */
package com.sollenex.temp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rensara.framework.base.json.GsonProvider;
import com.rensara.framework.log.debug.Logger;
import com.sollenex.android.client.AliveCheck;
import com.sollenex.android.commonui.widget.LoadingDialog;
import com.sollenex.android.events.EventTracker;
import com.sollenex.android.events.TrackEvent;
import com.sollenex.android.foundation.fragment.LazyLoadFragment;
import com.sollenex.gear.common.PageLifecycleMonitor;
import com.sollenex.gear.common.SNBPageInfo;

import rx.Subscription;
import rx.internal.util.SubscriptionList;

/**
 * Fragment基类.
 */
public abstract class BaseFragment extends LazyLoadFragment implements AliveCheck {
    private final SubscriptionList subscriptions = new SubscriptionList();
    private SNBPageInfo pageInfo;
    private SNBPageInfo sourcePageInfo;
    protected Dialog progressDialog;
    /**
     * RxJava Disposable容器
     */
    protected io.reactivex.disposables.CompositeDisposable compositeDisposable;
    /**
     * Set in each onResume; onPause reports the time since it.
     */
    private long resumeTime = 0;
    private boolean pageEventEnabled = false;
    private TrackEvent pageEvent = null;
    /**
     * The session id of page events; reset on a resume more than a second after it.
     */
    private long pageStartTime;
    private String pageName;

    /** The page's name, as its page events know it. */
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageInfo(int pageId, String pageIdList, String expand) {
        pageInfo = new SNBPageInfo(pageId, pageIdList, expand);
    }

    /**
     * 通用事件上报基本实现
     */
    public TrackEvent createTrackEvent(int webviewCode, int nativeCode) {
        TrackEvent trackEvent = new TrackEvent(webviewCode, nativeCode);
        trackEvent.addProperty("session_id", String.valueOf(pageStartTime));
        return trackEvent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageStartTime = System.currentTimeMillis();
        if (getActivity() != null && getActivity().getIntent() != null) {
            // The source comes from the host activity's intent, so every fragment in one activity
            // reports the same source.
            sourcePageInfo = getActivity().getIntent().getParcelableExtra("extra_source_page_info");
        }
        compositeDisposable = new io.reactivex.disposables.CompositeDisposable();
    }

    @Override
    public void onResume() {
        super.onResume();
        long current = System.currentTimeMillis();
        // Created at 0 and resumed at 300 ms keeps 0; resuming again at 5000 ms starts a new
        // session at 5000.
        if (current - pageStartTime > 1000) {
            pageStartTime = current;
        }
        sendPageEvent(50);
        PageLifecycleMonitor.onFragmentResumed(this);
        // This is set after the resume event is sent, and marks the start of the stay reported in
        // onPause.
        resumeTime = System.currentTimeMillis();
    }

    /**
     * This is a no-op without pageInfo. Only the pause event (51) adds a duration, measured from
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected Application getHostApplication() {
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getApplication();
        } else {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewByIdSafe(int id) {
        View view;
        if (getView() != null) {
            view = getView().findViewById(id);
        } else {
            view = null;
        }
        return (T) view;
    }

    /** The view with the id in this fragment's view; null as for {@link #findViewByIdSafe}. */
    protected <T extends View> T findView(int id) {
        return findViewByIdSafe(id);
    }

    /**
     * Returns null when the fragment is detached, or when the host is not an AppCompatActivity,
     * whose cast exception is caught and logged.
     */
    protected ActionBar getSafeActionBar() {
        try {
            if (getActivity() != null) {
                return ((AppCompatActivity) getActivity()).getSupportActionBar();
            }
        } catch (Exception e) {
            Logger.INSTANCE.logException(e);
        }
        return null;
    }

    protected void setActivityTitle(CharSequence title) {
        if (getActivity() != null) {
            getActivity().setTitle(title);
        }
    }

    protected void setTitleRes(int titleId) {
        // getString needs an attached fragment, so unlike setActivityTitle this can throw when
        // detached.
        setActivityTitle(getString(titleId));
    }

    @Override
    public void startActivity(Intent intent) {
        startActivityWithAnimation(intent, R.anim.push_right_in, R.anim.push_left_out);
    }

    public void startActivityWithAnimation(Intent intent, int inAnimId, int outAnimId) {
        super.startActivity(intent);
        // The fragment must be attached, because the transition is set on the host activity.
        getActivity().overridePendingTransition(inAnimId, outAnimId);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Only intents naming a component in this package get this page's info, and an existing
        // extra is kept; this needs an attached fragment.
        if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(getActivity().getPackageName())) {
            if (intent.getParcelableExtra("extra_source_page_info") == null) {
                intent.putExtra("extra_source_page_info", pageInfo);
            }//如果上一页面已经有source_page_info，则采用上一页面中的pageInfo
        }
        startActivityForResultWithAnimation(intent, requestCode, R.anim.push_right_in, R.anim.push_left_out);
    }

    public void startActivityForResultWithAnimation(Intent intent, int requestCode, int inAnimId, int outAnimId) {
        super.startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(inAnimId, outAnimId);
    }

    @Override
    public void onPause() {
        super.onPause();
        sendPageEvent(51);
        PageLifecycleMonitor.onFragmentPaused(this);

        // Reports the stay since the latest resume: resumed at 2000 ms and paused at 9000 ms gives
        // "7000".
        if (pageEventEnabled && pageEvent != null) {
            pageEvent.addProperty("duration", String.valueOf(System.currentTimeMillis() - resumeTime));
            EventTracker.track(pageEvent);
        }
    }

    /** The app events (by id) that this page listens to; none of the built pages handles one yet. */
    protected final java.util.Set<Integer> subscribedEvents = new java.util.HashSet<>();

    /**
     * Ids are kept in a set, so subscribing the same id twice stores it once.
     */
    protected void subscribeEvent(int eventId) {
        subscribedEvents.add(eventId);
    }

    public void addSubscription(Subscription subscription) {
        subscriptions.add(subscription);
    }

    public Dialog showRequestingDialog() {
        // Returns null when the fragment has no view.
        if (getView() == null) {
            return null;
        }
        return showDialog(getString(R.string.requesting));
    }

    protected Dialog showDialog(String msg) {
        if (getView() == null) {
            return null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new LoadingDialog(getContext(), msg);
        progressDialog.show();
        return progressDialog;
    }

    public void dismissDialog() {
        // The reference is cleared only after a successful dismiss; an IllegalArgumentException
        // from dismiss is ignored and the reference kept.
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Subscriptions, the dialog and disposables are released before super.onDestroy.
        subscriptions.unsubscribe();
        dismissDialog();
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean isAlive() {
        // A fragment counts as alive only while it has a view.
        return this.getView() != null;
    }

    /**
     * 开启页面事件上报，并设置上报页面ID，onPause时上报自onResume起的停留时长
     */
    public void startPageTrack(int pageId) {
        pageEventEnabled = true;
        pageEvent = new TrackEvent(1000, 23);
        pageEvent.addProperty("pageId", String.valueOf(pageId));
    }

    /**
     * False in this base; onBackPressed returns the same value.
     */
    public boolean isLazyLoadEnabled() {
        return false;
    }

    public void onFirstVisible() {
    }


    // Hooks the hosting screen calls on the page it shows; a page overrides those it reacts to.

    /** The ad space of the page with this id changed; pages with an ad header reload it. */
    public void updateAdHeader(String pageId) {
    }

    /** The ads of the page with this id changed. */
    public void onAdPageUpdate(String pageId) {
    }

    /** The ads of the space with this tag were loaded; pages with an ad header show them. */
    public void onAdLoaded(String tag) {
    }

    /** The configuration of the page with this id changed. */
    public void onPageUpdate(String pageId) {
    }

    /** The hosting page was refreshed. */
    public void onParentRefresh() {
    }

    /** The tab of this page was tapped again. */
    public void scrollToTopAndRefresh() {
    }

    /** This page's tab was selected. */
    public void onTabSelected() {
    }

    /** The hosting screen switched to the page with this id. */
    public void onPageChanged(String pageId) {
    }

    /**
     * The back key was pressed while the hosting screen shows this page. True when the page
     * handled it (a panel or keyboard closed); pages answer it in isLazyLoadEnabled, whose base
     * handles nothing.
     */
    public boolean onBackPressed() {
        // Returns whatever isLazyLoadEnabled gives: false here, and true for a page that overrides
        // it to true without also overriding onBackPressed.
        return isLazyLoadEnabled();
    }

    public interface FragmentCallback {
        void onCleanup();
    }
}

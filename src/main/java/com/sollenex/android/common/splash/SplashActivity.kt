/*
 * Runs the launch screen: after a state check and a permission gate it asks the presenter for an
 * ad, shows it as an image, an inline video or a full-screen video with a countdown, and then
 * leaves for a launch link, the login flow, the interest picker or the main screen. Control starts
 * in initData, which gets state 1 either at once or through StateCheckSubscriber on a computation
 * thread, then sets up the skip button and calls checkPermissions. A full grant leads to
 * handleIntentAction and presenter.loadAd, and the presenter calls back showImage, showVideo or
 * showFullScreenVideo and later skipToMain. A refusal loops through the permission dialog, the
 * system settings page (resumed through pendingSettingsReturn in onResume) or the exit dialog. The
 * exits in skipToMain and openAdLink cancel the countdown before finishing.
 */
package com.sollenex.android.common.splash

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.rensara.framework.base.mvp.MVPActivity
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.image.ImageRequest
import com.rensara.framework.image.view.NetImageView
import com.rensara.framework.log.debug.LOG
import com.rensara.framework.router.RouterHelper
import com.rensara.framework.state.StateCallback
import com.rensara.framework.state.StateManager
import com.rensara.framework.utils.ext.bindView
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.AdManager
import com.sollenex.android.base.LoginRouter
import com.sollenex.android.base.UrlBuilder
import com.sollenex.android.base.preferences.AppPreferences
import com.sollenex.android.base.preferences.SnowballPreferences
import com.sollenex.android.common.widget.banner.util.DisplayUtils
import com.sollenex.android.base.util.WindowUtils
import com.sollenex.android.client.AliveCheck
import com.sollenex.android.common.InterestedActivity
import com.sollenex.android.common.MainActivity
import com.sollenex.android.common.UrlRouter
import com.sollenex.android.common.account.LoginSuccessHandler
import com.sollenex.android.common.model.InterestStock
import com.sollenex.android.common.widget.AutoResizeVideoView
import com.sollenex.android.device.DeviceIdProvider
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.foundation.FoundationManager
import com.sollenex.android.foundation.UserSession
import com.sollenex.gear.account.SNBAccountManager
import com.sollenex.android.R

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import pub.devrel.easypermissions.EasyPermissions

import java.io.File
import java.util.Locale

class SplashActivity : MVPActivity<SplashContract.SplashPresenter, SplashContract.SplashView>(), AliveCheck, SplashContract.SplashView {

    /**
     * logoArea and adArea get their heights from resizeLayouts; the other bound views are shown or
     * wired by the ad display methods.
     */
    private val logoArea by bindView<LinearLayout>(R.id.logo_area)
    private val adArea by bindView<RelativeLayout>(R.id.ad_area)
    private val videoStub by bindView<ViewStub>(R.id.stub_video)
    private val fullVideoStub by bindView<ViewStub>(R.id.stub_full_video)
    private val adTextView by bindView<TextView>(R.id.tv_ad)
    private val skipTextView by bindView<TextView>(R.id.tv_skip)
    private val adImageView by bindView<NetImageView>(R.id.view_image_ad)

    /**
     * Set only by inflateVideoAd and null until the inline video stub is inflated, which is why
     * every use goes through a safe call.
     */
    private var videoView: AutoResizeVideoView? = null
    private var videoMask: View? = null

    /**
     * These are filled by inflateFullVideoAd from the full-screen stub and stay null until then.
     */
    private var fullVideoRoot: View? = null
    private var logoImage: ImageView? = null
    private var fullVideoView: AutoResizeVideoView? = null
    private var fullMaskLayout: FrameLayout? = null
    private var fullAdText: TextView? = null
    private var fullSkipText: TextView? = null

    /**
     * Created on the first in-app login from skipToMain and reused afterwards, so repeated skips
     * share one handler; onDestroy unregisters its receiver.
     */
    private var adDialog: LoginSuccessHandler? = null

    /**
     * Shared by both inflate methods: once either stub has been inflated, neither method inflates
     * again.
     */
    private var stubInflated = false
    /**
     * Set when the user is sent to the app settings page; onResume rechecks permissions once on
     * return and then clears it.
     */
    private var pendingSettingsReturn = false

    /**
     * 为 true 时只显示欢迎页，不跳转到首页
     */
    private var justShowWelcome = false

    companion object {
    }

    /**
     * Runs before the layout is set, so the splash covers the whole screen with no action bar and
     * a transparent, fullscreen status area.
     */
    override fun onPreCreate() {
        supportActionBar?.hide()
        setTransparentStatusBar()
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Heights come from the screen width: the logo area gets width / 5 and the ad area gets width
     * * 0.8. For a width of 360 that gives 72 and 288, written straight into the layout params.
     */
    private fun resizeLayouts() {
        val screenWithDP = DisplayUtils.getScreenWidth(this)
        DisplayUtils.getScreenWidthPx(this)
        (logoArea.layoutParams as RelativeLayout.LayoutParams).height = (screenWithDP / 5f).toInt()
        (adArea.layoutParams as RelativeLayout.LayoutParams).height = (screenWithDP * 0.8f).toInt()
    }

    override fun createPresenter(): SplashContract.SplashPresenter {
        return SplashPresenterImpl()
    }

    override fun initView() {
        setContentView(R.layout.act_splash)
    }

    /**
     * When the activity is not the task root and not in welcome mode, the app is already running,
     * so a launch URI is forwarded to skipToMain and anything else just finishes to reveal the
     * existing task. Otherwise it tracks a launch event (not in welcome mode) and makes sure state
     * 1 is ready before wiring skip and checking permissions.
     */
    override fun initData() {
        WindowUtils.makeFullScreen(this)
        resizeLayouts()
        justShowWelcome = intent.getBooleanExtra("extra_just_show_welcome", false)
        if (!isTaskRoot && !justShowWelcome) {
            if (intent.data != null) {
                skipToMain()
            } else {
                finish()
            }
        } else {
            if (!justShowWelcome) {
                EventTracker.track(TrackEvent(1000, 14))
            }

            // When tryState(1) fails, the callback-based check runs asynchronously and its result
            // arrives on the main thread. A false result only shows an error, so the splash stays
            // open with no skip listener and no permission check.
            if (!StateManager.tryState(1)) {
                addNullableDisposable(
                        Observable.create(StateCheckSubscriber)
                                .subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(Consumer<Boolean> {
                                    if (it) {
                                        setSkipClickListener()
                                        checkPermissions()
                                    } else {
                                        showMessage(getString(R.string.message_occur_exception))
                                    }
                                })
                )
            } else {
                setSkipClickListener()
                checkPermissions()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This is only true after returning from the settings page opened by the permission
        // dialog.
        if (pendingSettingsReturn) {
            checkPermissions()
            pendingSettingsReturn = false
        }
    }

    /**
     * A response action from the Weibo SDK is passed to AppEngine before the ad is requested;
     * loadAd runs whatever the action is.
     */
    private fun handleIntentAction() {
        val action = intent.action
        if (action != null) {
            if (intent.action == "com.sina.weibo.sdk.action.ACTION_SDK_RESP_ACTIVITY") {
                AppEngine.getInstance().handleWeiboResponse(intent.extras)
            }
        }

        presenter.loadAd()
    }

    private fun setSkipClickListener() {
        skipTextView.setOnClickListener {
            skipToMain()
        }
    }

    /**
     * The first call makes the skip text visible and every call replaces its text.
     */
    override fun showSkipText(text: String) {
        if (skipTextView.visibility != View.VISIBLE) {
            skipTextView.visibility = View.VISIBLE
        }

        skipTextView.text = text
    }

    private fun trackUrlOpen(url: String) {
        val trackEvent = TrackEvent(1000, 53)
        trackEvent.put("url", url)
        trackEvent.put("type", "universal")

        var u = url
        if (!u.startsWith("http")) {
            u = String.format(Locale.CHINA, "https://%s", u)
        }

        val uri = Uri.parse(u)
        val channel = uri.getQueryParameter("platform")
        val source = uri.getQueryParameter("source")

        if (UrlBuilder.isHttpUrl(u) && !TextUtils.isEmpty(channel) && !TextUtils.isEmpty(source)) {
            trackEvent.put("channel", channel)
            trackEvent.put("source", source)
            EventTracker.track(trackEvent)
        }
    }

    /**
     * Routing order is launch link, then login, then the first interest selection, then the main
     * screen; each branch that leaves returns early.
     */
    override fun skipToMain() {
        presenter.cancelCountdown()

        EventTracker.track(TrackEvent(1001, 0))

        // Open the link the app was launched with
        if (intent != null) {
            val uri = intent.data
            if (uri != null) {
                // The custom scheme is rewritten to an https base so UrlBuilder.isHttpUrl accepts
                // it; URIs that still are not http fall through to the normal flow.
                var urlPath = uri.toString()
                if (urlPath.contains("xueqiu://")) {
                    urlPath = urlPath.replace("xueqiu://", "https://stocks.example/")
                }

                if (UrlBuilder.isHttpUrl(urlPath)) {
                    trackUrlOpen(urlPath)
                    UrlRouter.route(urlPath, this)
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out)
                    presenter.cancelCountdown()
                    finish()
                    return
                }
            }
        }

        // When not logged in, the user goes to in-app login (LoginSuccessHandler with 3) or to the
        // login screen. The method returns without finishing, so the splash stays beneath.
        if (!SNBAccountManager.getInstance().isLoggedIn) {
            if (SNBAccountManager.getInstance().canLoginInApp()) {
                if (adDialog == null) {
                    adDialog = LoginSuccessHandler(this, 3)
                }
                adDialog?.login()
            } else {
                LoginRouter.openLogin(this, true)
            }
            return
        }
        // The first interest display makes the presenter load stocks; showStocks later opens the
        // picker and finishes.
        if (SNBAccountManager.getInstance().isLoggedIn && SnowballPreferences.isFirstShowInterest(this, true)) {
            presenter.loadStocks()
            return
        }

        // In welcome mode no main screen is started, so finishing only returns to whatever was
        // below.
        if (!justShowWelcome) {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
            intent.putExtra("extra_first_init", true)
            startActivity(intent)
        }
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out)
        finish()

        // Collect user info at most once every 14 days
        val lastCollectTime = AppPreferences.getUserInfoCollectTime(0L)
        val currentTime = System.currentTimeMillis()
        // 86400000 ms is one day, so the threshold is 14 days, or 1,209,600,000 ms. A stored time
        // of 0 (the default) makes the first run always report. This still runs after finish(),
        // because finish only schedules the close.
        if (currentTime - lastCollectTime > 86400000L * 14) {
            presenter.reportApps()
            presenter.reportWifi()
            AppPreferences.setUserInfoCollectTime(currentTime)
        }
    }

    /**
     * The list goes in the "stock" extra as a Serializable ArrayList, and the splash finishes
     * behind the picker.
     */
    override fun showStocks(stocks: ArrayList<InterestStock>) {

        val intent = Intent(this, InterestedActivity::class.java)
        intent.putExtra("stock", stocks)
        startActivity(intent)
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out)
        finish()
    }

    /**
     * The image ad is shown only when the presenter has a path and the file is already in
     * ImageLoader's disk cache; otherwise it skips straight on rather than downloading. showTime
     * is in seconds, so 3 becomes a 3000 ms countdown. trackAdDismiss runs as soon as the ad is
     * shown.
     */
    override fun showImage(adData: SplashAd) {
        val imageUrl = presenter.getImagePath()
        if (imageUrl == null) {
            skipToMain()
            return
        }

        val imageFile = ImageLoader.getCacheFile(ImageRequest().url(imageUrl))
        if (imageFile == null || !imageFile.exists()) {
            skipToMain()
            return
        }

        adImageView.visibility = View.VISIBLE
        loadAdImage(imageFile)

        adImageView.setOnClickListener {
            adData.link?.let { openAdLink(it, adData.promotionID) }
        }

        presenter.startCountdown(adData.showTime * 1000L)

        adTextView.visibility = View.VISIBLE
        trackAdDismiss(adData.promotionID)
    }

    /**
     * inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without allocating
     * pixels, and those sizes are handed to the view with the path.
     */
    private fun loadAdImage(imageFile: File) {
        val opts = BitmapFactory.Options()
        opts.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imageFile.absolutePath, opts)
        adImageView.loadLocalImage(imageFile.absolutePath, opts.outWidth, opts.outHeight)
    }

    /**
     * The touch listener consumes every event and opens the ad link on ACTION_UP. Any missing or
     * empty video path skips on to the next screen.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun showVideo(adData: SplashAd) {
        val videoPath = presenter.getVideoPath()
        if (videoPath == null || videoPath.isEmpty()) {
            skipToMain()
            return
        }

        inflateVideoAd()

        videoView?.setOnTouchListener(View.OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    adData.link?.let { openAdLink(it, adData.promotionID) }
                }
            }

            return@OnTouchListener true
        })

        // The countdown and tracking start here, when the player is prepared, so the ad time
        // counts from playback rather than from setVideoPath.
        videoView?.setOnPreparedListener(MediaPlayer.OnPreparedListener { mp ->
            fitVideoToScreen(mp)
            fadeOutView(videoMask)

            mp.start()

            presenter.startCountdown(adData.showTime * 1000L)

            adTextView.visibility = View.VISIBLE
            trackAdDismiss(adData.promotionID)
        })

        // Deletes the cached video so a broken file is not used again. Returning true marks the
        // error as handled, so the completion listener is not called as well.
        videoView?.setOnErrorListener(MediaPlayer.OnErrorListener { mp, what, extra ->
            presenter.getVideoPath()?.let { presenter.deleteFile(it) }
            skipToMain()
            true
        })

        // A video shorter than its countdown leaves the splash when it ends.
        videoView?.setOnCompletionListener(MediaPlayer.OnCompletionListener { mp ->
            skipToMain()
        })

        videoView?.setVideoPath(videoPath)
    }

    /**
     * Scales the view to the screen width while keeping the aspect ratio. A 1080 px screen with a
     * 1280x720 video gives a height of 1080 * 720 / 1280 = 607 through integer division.
     */
    private fun fitVideoToScreen(mp: MediaPlayer) {
        val widthPX = DisplayUtils.getScreenWidthPx(this)
        val videoWidth = mp.videoWidth
        val videoHeight = mp.videoHeight
        videoView?.layoutParams?.width = widthPX
        videoView?.layoutParams?.height = widthPX * videoHeight / videoWidth
    }

    /**
     * Full-screen variant with its own skip button. Logo, skip and ad label stay hidden until the
     * first frame renders, and there is no completion listener, so only the countdown, skip, a tap
     * or an error ends it.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun showFullScreenVideo(adData: SplashAd) {
        val videoPath = presenter.getVideoPath()
        if (videoPath == null || videoPath.isEmpty()) {
            skipToMain()
            return
        }

        inflateFullVideoAd()

        fullSkipText?.setOnClickListener {
            skipToMain()
        }

        fullVideoView?.setOnTouchListener(View.OnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    adData.link?.let { openAdLink(it, adData.promotionID) }
                }
            }

            return@OnTouchListener true
        })

        // Only the rendering-start event is reported as handled; all other info events return
        // false.
        fullVideoView?.setOnInfoListener(MediaPlayer.OnInfoListener { mp, what, extra ->
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                logoImage?.visibility = View.VISIBLE
                fullSkipText?.visibility = View.VISIBLE
                fullAdText?.visibility = View.VISIBLE
                return@OnInfoListener true
            }
            return@OnInfoListener false
        })

        fullVideoView?.setOnPreparedListener(MediaPlayer.OnPreparedListener { mp ->
            fadeOutView(fullMaskLayout)
            mp.start()

            presenter.startCountdown(adData.showTime * 1000L)

            trackAdDismiss(adData.promotionID)
        })

        fullVideoView?.setOnErrorListener(MediaPlayer.OnErrorListener { mp, what, extra ->
            presenter.getVideoPath()?.let { presenter.deleteFile(it) }
            skipToMain()
            true
        })

        fullVideoView?.setVideoPath(videoPath)
    }

    /**
     * Overrides the animation length with 750 ms; FadeOutListener then hides the view so the mask
     * no longer covers the video.
     */
    private fun fadeOutView(fadeOutView: View?) {
        val fadeOut = AnimationUtils.loadAnimation(this, R.anim.default_fade_out)
        fadeOut.setDuration(750)
        fadeOut.setAnimationListener(FadeOutListener(fadeOutView))
        fadeOutView?.startAnimation(fadeOut)
    }

    /**
     * Tracks the click and registers this activity with AdManager under the ad id before routing.
     * An empty link stops there, leaving the splash and its countdown running. Links UrlRouter
     * cannot resolve open "/h5" when they are http and "/web" otherwise.
     */
    private fun openAdLink(link: String, adID: Long) {
        EventTracker.track(TrackEvent(1001, 0))
        AdManager.getInstance().attachListener(adID, this)

        val clickEvent = TrackEvent(1000, 7)
        clickEvent.put("ad_id", adID.toString())
        EventTracker.track(clickEvent)

        if (link.isEmpty()) {
            return
        }

        val intent = UrlRouter.resolveIntent(link, this)
        if (intent == null) {
            if (UrlBuilder.isHttpUrl(link)) {
                val bundle = Bundle()
                bundle.putString("extra_url", link)
                bundle.putBoolean("extra_from_ad", true)
                RouterHelper.navigate(this, "/h5", bundle)
            } else {
                val bundle = Bundle()
                bundle.putString("extra_url_path", link)
                bundle.putBoolean("extra_from_ad", true)
                RouterHelper.navigate(this, "/web", bundle)
            }

            presenter.cancelCountdown()
            finish()
            return
        }

        // The main screen comes first in the array, so it sits beneath the resolved target and
        // Back returns to it.
        val mainIntent = Intent(this, MainActivity::class.java)
        mainIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        mainIntent.putExtra("extra_notification", MainActivity.NOTIFICATION_UNDER_LINK)
        startActivities(arrayOf(mainIntent, intent))
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out)

        presenter.cancelCountdown()
        finish()
    }

    /**
     * Called when an ad is first displayed: it sends the event and marks the ad as dismissed in
     * AdManager.
     */
    private fun trackAdDismiss(adID: Long) {
        val baseEvent = TrackEvent(1000, 6)
        baseEvent.put("ad_id", adID.toString())
        EventTracker.track(baseEvent)
        AdManager.getInstance().markDismissed(adID)
    }

    /**
     * The guard makes repeated calls reuse the first inflation, because a ViewStub can only be
     * inflated once.
     */
    private fun inflateVideoAd() {
        if (stubInflated) {
            return
        }

        val adRoot = videoStub.inflate()
        videoView = adRoot.findViewById(R.id.view_video_ad)
        videoMask = adRoot.findViewById(R.id.layout_mask_video)

        stubInflated = true
    }

    private fun inflateFullVideoAd() {
        if (stubInflated) {
            return
        }

        val adRoot = fullVideoStub.inflate()
        fullVideoRoot = adRoot
        fullVideoView = adRoot.findViewById(R.id.view_full_video_ad)
        fullSkipText = adRoot.findViewById(R.id.tv_skip_full_video)
        logoImage = adRoot.findViewById(R.id.iv_logo_full_video)
        fullAdText = adRoot.findViewById(R.id.tv_ad_full_video)
        fullMaskLayout = adRoot.findViewById(R.id.layout_mask_full_video)

        stubInflated = true
    }

    /**
     * Hides its view at the end of the fade; the start and repeat callbacks do nothing.
     */
    private class FadeOutListener(private val view: View?) : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {

        }

        override fun onAnimationEnd(animation: Animation?) {
            view?.visibility = View.GONE
        }

        override fun onAnimationRepeat(animation: Animation?) {

        }
    }

    /**
     * Turns the StateManager callback into an Observable: each subscription tries state 1 and
     * emits true on success or false on error. The stream is never completed.
     */
    private object StateCheckSubscriber : ObservableOnSubscribe<Boolean> {
        override fun subscribe(emitter: ObservableEmitter<Boolean>) {
            StateManager.tryStateWithCallback(1, StateCheckCallback(emitter))
        }

        private class StateCheckCallback(private val emitter: ObservableEmitter<Boolean>) : StateCallback {
            override fun onSuccess() {
                emitter.onNext(true)
            }

            override fun onError(e: Exception) {
                emitter.onNext(false)
                LOG.E(e)
            }
        }
    }

    /**
     *********************************************************************************
     * Permission
     *********************************************************************************
     */
    private fun checkPermissions() {
        // Both phone state and storage are required. With both granted it clears the denied flag,
        // resets the device id and continues to the ad. Otherwise it shows the permission dialog.
        val dialog: PermissionDialog
        val permissions = arrayOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (EasyPermissions.hasPermissions(this, *permissions)) {
            AppPreferences.setSomePermissionPermanentlyDenied(false)
            DeviceIdProvider.resetDeviceId(this)
            handleIntentAction()
            return
        }

        dialog = PermissionDialog(this)
        // The flag saved by onRequestPermissionsResult picks the dialog action. After a permanent
        // denial it opens the app settings page, since a system prompt would no longer appear;
        // otherwise it requests both permissions with code 3.
        val somePermissionPermentlyDenied = AppPreferences.getSomePermissionPermanentlyDenied(false)
        dialog.setListener(object : PermissionDialog.Listener {
            override fun onOpen() {
                if (somePermissionPermentlyDenied) {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                    pendingSettingsReturn = true
                } else {
                    ActivityCompat.requestPermissions(this@SplashActivity, permissions, 3)
                }
                dialog.dismiss()
            }

            // Cancelling leads to the exit dialog, whose cancel button comes back to
            // checkPermissions.
            override fun onCancel() {
                showExitDialog()
            }
        })
        dialog.show(somePermissionPermentlyDenied)
    }

    /**
     * AdManager receives this through attachListener; it reports false once the activity is
     * finishing or destroyed.
     */
    override fun isAlive(): Boolean {
        return !isFinishing && !isDestroyed
    }

    override fun onDestroy() {
        super.onDestroy()
        adDialog?.unregisterReceiver2()
    }

    /**
     * Saves whether either permission is now permanently denied and, when both are granted,
     * installs a session whose token is a fresh device id. It then calls checkPermissions again,
     * which continues on a grant or shows the dialog again. The loop repeats until the user grants
     * or exits.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val somePermissionPermanentlyDenied = isPermissionDenied(Manifest.permission.READ_PHONE_STATE) || isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AppPreferences.setSomePermissionPermanentlyDenied(somePermissionPermanentlyDenied)

        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            FoundationManager.getInstance().setSession(object : UserSession {
                override fun getSessionToken(): String {
                    return DeviceIdProvider.resetDeviceId(this@SplashActivity)
                }
            })
        }

        checkPermissions()
        SnowballPreferences.edit().putBoolean2(getString(R.string.key_request_permissions_on_splash_activity), true)
    }

    /**
     * A permission counts only when it is not granted and EasyPermissions reports it as
     * permanently denied.
     */
    private fun isPermissionDenied(permission: String): Boolean {
        return !EasyPermissions.hasPermissions(this, permission) && EasyPermissions.permissionPermanentlyDenied(this, permission)
    }

    /**
     * The dialog cannot be dismissed by tapping outside it: confirm ends the process and cancel
     * goes back to checkPermissions.
     */
    private fun showExitDialog() {
        val builder = MaterialDialog.Builder(this)
                .content("\u4e0d\u5f00\u542f\u5b58\u50a8\u6743\u9650\u6216\u624b\u673a\u6743\u9650\u5c06\u4f1a\u5173\u95ed\u793a\u4f8b\u5e94\u7528\uff0c\u786e\u5b9a\u4e0d\u5f00\u542f\u5417\uff1f")
                .positiveText(R.string.confirm)
                .negativeText(R.string.cancel)
                .onPositive(ExitDialogCallback)
                .onNegative(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, which: DialogAction) {
                        checkPermissions()
                    }
                }).cancelable(false)
        builder.show()
    }

    /**
     * killProcess on the app's own pid ends the app at once, without finishing activities.
     */
    private object ExitDialogCallback : MaterialDialog.SingleButtonCallback {
        override fun onClick(dialog: MaterialDialog, which: DialogAction) {
            Process.killProcess(Process.myPid())
        }
    }

    /**
     * Start and stop are forwarded to the presenter so it can follow visibility.
     */
    override fun onStart() {
        super.onStart()
        presenter.onViewStart()
    }

    override fun onStop() {
        super.onStop()
        presenter.onViewStop()
    }

    /**
     * Swipe-back is off, so the splash can only be left through the routes above.
     */
    override fun isSwipeBackEnabled(): Boolean {
        return false
    }
}

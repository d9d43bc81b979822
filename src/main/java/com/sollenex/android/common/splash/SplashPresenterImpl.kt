/*
 * Runs the splash timing on a main-thread Handler: the tick Runnable, remaining and counting form
 * one countdown that loadAd and startCountdown start, onViewStop pauses, onViewStart resumes, and
 * cancelCountdown or detachView end. The due ad stored by loadAd feeds the path getters and
 * decides whether a skip text shows. loadStocks and the report methods stand apart from it.
 */
package com.sollenex.android.common.splash

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.sollenex.android.base.ApiManager
import com.sollenex.android.base.AppEngine
import com.sollenex.android.base.preferences.SnowballPreferences
import com.sollenex.android.common.model.InterestStock
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.TrackEvent
import com.sollenex.android.foundation.http.HttpCallback
import com.sollenex.android.foundation.http.SNBFClientException
import java.io.File

class SplashPresenterImpl : SplashContract.SplashPresenter() {

    private val handler = Handler(Looper.getMainLooper())

    private var ad: SplashAd? = null

    /** Milliseconds left of the running countdown; 0 when none runs. */
    private var remaining = 0L

    private var counting = false

    /**
     * Each tick takes one second off; if counting was turned off after posting, it stops without
     * rescheduling. With an ad, startCountdown(3000) shows 3, then 2 and 1 a second apart, and the
     * third tick reaches 0 and leaves the splash.
     */
    private val tick = object : Runnable {
        override fun run() {
            if (!counting) return
            remaining -= TICK
            if (remaining <= 0) {
                counting = false
                remaining = 0
                view?.skipToMain()
            } else {
                showRemaining()
                handler.postDelayed(this, TICK)
            }
        }
    }

    override fun loadAd() {
        val due = SplashAdStore.findDue(System.currentTimeMillis())
        // The ad is stored before the view check, so the path getters answer even if the view has
        // gone.
        ad = due
        val view = view ?: return
        if (due == null) {
            // No ad is due: the logo stays a moment, with no skip text.
            remaining = LOGO_TIME
            counting = true
            // The single delayed tick subtracts 1000 from 1000 and leaves the splash as soon as it
            // runs.
            handler.postDelayed(tick, LOGO_TIME)
            return
        }
        // Any type besides the two video types, unknown ones included, shows as an image.
        when (due.type) {
            SplashAd.TYPE_VIDEO -> view.showVideo(due)
            SplashAd.TYPE_FULL_SCREEN_VIDEO -> view.showFullScreenVideo(due)
            else -> view.showImage(due)
        }
    }

    override fun getImagePath(): String? {
        return ad?.imageUrl
    }

    override fun getVideoPath(): String? {
        val url = ad?.videoUrl ?: return null
        val file = SplashAdStore.videoFile(url)
        return if (file.exists()) file.absolutePath else null
    }

    override fun deleteFile(path: String) {
        File(path).delete()
    }

    override fun startCountdown(millis: Long) {
        // Dropping a pending tick first keeps two ticks from running, which would count down twice
        // as fast.
        handler.removeCallbacks(tick)
        remaining = millis
        counting = true
        showRemaining()
        handler.postDelayed(tick, TICK)
    }

    override fun cancelCountdown() {
        counting = false
        // Zeroing remaining stops onViewStart from resuming a cancelled countdown.
        remaining = 0
        handler.removeCallbacks(tick)
    }

    override fun loadStocks() {
        ApiManager.getHttpClient().getGuideInterestStocks(object : HttpCallback<ArrayList<InterestStock>>() {
            override fun onSuccess(response: ArrayList<InterestStock>?) {
                // A null or empty list is handled like an error: the picker is skipped.
                if (response != null && response.isNotEmpty()) {
                    view?.showStocks(response)
                } else {
                    skipInterest()
                }
            }

            override fun onError(error: SNBFClientException?) {
                skipInterest()
            }
        })
    }

    /**
     * With nothing to pick from, the picker is done and the splash goes on to the main screen.
     */
    private fun skipInterest() {
        // Without an app context it returns before marking the picker done or leaving the splash.
        val context = AppEngine.getInstance().context ?: return
        SnowballPreferences.setFirstShowInterest(context, false)
        view?.skipToMain()
    }

    /**
     * Records how many apps are installed beside this one.
     */
    override fun reportApps() {
        val context = AppEngine.getInstance().context ?: return
        val count = context.packageManager.getInstalledApplications(PackageManager.GET_META_DATA).size
        val event = TrackEvent(1000, 58)
        event.addProperty("app_count", count.toString())
        EventTracker.track(event)
    }

    /**
     * Records whether the device is on Wi-Fi.
     */
    override fun reportWifi() {
        val context = AppEngine.getInstance().context ?: return
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        @Suppress("DEPRECATION")
        val info = manager?.activeNetworkInfo
        @Suppress("DEPRECATION")
        val wifi = info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
        val event = TrackEvent(1000, 59)
        event.addProperty("wifi", wifi.toString())
        EventTracker.track(event)
    }

    override fun onViewStart() {
        // Resumes only a paused countdown; the tick waits a full second again, so the part of a
        // second that passed before the stop isn't counted.
        if (remaining > 0 && !counting) {
            counting = true
            handler.postDelayed(tick, TICK)
        }
    }

    override fun onViewStop() {
        counting = false
        handler.removeCallbacks(tick)
    }

    override fun detachView(flag: Boolean) {
        // Cancelling first stops a pending tick from reaching the view after detach.
        cancelCountdown()
        super.detachView(flag)
    }

    private fun showRemaining() {
        // Rounds up to whole seconds: 2500 ms left shows 3.
        val seconds = (remaining + TICK - 1) / TICK
        // Only an ad's countdown shows the skip text.
        if (ad != null) view?.showSkipText("跳过 $seconds")
    }

    companion object {
        private const val TICK = 1000L
        /** How long the logo stays when no ad is due. */
        const val LOGO_TIME = 1000L
    }
}

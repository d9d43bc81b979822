package com.sollenex.android.common.splash

import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.MvpView
import com.sollenex.android.common.model.InterestStock

/**
 * The launch screen: it shows the logo or a splash ad for its time, then goes on to the main
 * screen, the interest picker or the login.
 */
interface SplashContract {

    interface SplashView : MvpView {

        fun showSkipText(text: String)

        /**
         * Leaves the splash: to the launch link, the login, the interest picker or the main screen.
         */
        fun skipToMain()

        fun showStocks(stocks: ArrayList<InterestStock>)

        fun showImage(adData: SplashAd)

        fun showVideo(adData: SplashAd)

        fun showFullScreenVideo(adData: SplashAd)

        fun showMessage(message: String) {
            MvpView.ViewHelper.showToast(this, message)
        }
    }

    abstract class SplashPresenter : BasePresenter<SplashView>() {

        /**
         * Shows the splash ad that is due now, or keeps the logo a moment when there is none.
         */
        abstract fun loadAd()

        abstract fun getImagePath(): String?

        /**
         * The local file of the due video ad, or null while it isn't downloaded.
         */
        abstract fun getVideoPath(): String?

        abstract fun deleteFile(path: String)

        /**
         * Counts down with a skip text each second and leaves the splash at the end.
         */
        abstract fun startCountdown(millis: Long)

        abstract fun cancelCountdown()

        /**
         * Loads the stocks offered to a new user; they arrive in showStocks.
         */
        abstract fun loadStocks()

        abstract fun reportApps()

        abstract fun reportWifi()

        /**
         * The countdown pauses while the splash is hidden and goes on when it shows again.
         */
        abstract fun onViewStart()

        abstract fun onViewStop()
    }
}

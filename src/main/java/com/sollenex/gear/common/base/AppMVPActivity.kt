/*
 * MVP counterpart of the base activity, with the same visibility logging and night-mode detection
 * but no toolbar. onResume records the resume time and night-mode bits, onPause accumulates
 * visible time and logs it, and onConfigurationChanged passes only night-mode changes on.
 * Recreation is gated by resolvePresenter and, unlike the non-MVP base, always goes through
 * recreateActivity whatever activity is current.
 */
package com.sollenex.gear.common.base

import android.content.Intent
import android.content.res.Configuration
import android.support.annotation.CallSuper
import com.rensara.framework.base.mvp.BasePresenter
import com.rensara.framework.base.mvp.MVPActivity
import com.rensara.framework.base.mvp.MvpView
import com.rensara.framework.log.event.EventLogger
import com.sollenex.gear.common.R
import com.sollenex.gear.common.theme.ThemeHelper
import com.sollenex.gear.common.event.EventTracker
import com.sollenex.gear.common.event.LogEvent

/**
 * 基类 MVP Activity
 */
abstract class AppMVPActivity<P : BasePresenter<V>, V : MvpView> : MVPActivity<P, V>() ,EventTracker {

    private var resumeTime : Long = -1         // 恢复时的时间
    private var pauseTime : Long = -1          // 暂停时的时间
    private var totalVisibleTime : Long = 0    // 可视时间
    /**
     * Starts at -1, a value no masked uiMode has, so any night-mode change seen before the first
     * onResume passes the check.
     */
    private var nightModeFlags : Int = -1      // 当前的夜间模式标记

    open fun getPageId(): Int? {
        return EventTracker.Defaults.getDefaultPageId(this@AppMVPActivity)
    }

    open fun getEventExtra(): Long? {
        return EventTracker.Defaults.getDefaultEventValue(this@AppMVPActivity)
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        resumeTime = System.currentTimeMillis()
        nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        getPageId()?.let {
            EventLogger.log(LogEvent(it, 50, getEventExtra()))   // 页面显示
        }
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        pauseTime = System.currentTimeMillis()
        // The total is never reset, so each pause logs the cumulative visible time of this
        // instance, not just the last span.
        totalVisibleTime += pauseTime - resumeTime
        getPageId()?.let {
            EventLogger.log(LogEvent(it, 51, getEventExtra()))   // 页面隐藏
            EventLogger.log(LogEvent(it, 23, getEventExtra(), "duration", totalVisibleTime.toString()))   // 页面停留时长
        }
    }


    /**
     * 夜间模式配置改变
     */
    @CallSuper
    open fun onNightModeChanged(mode: Int, night: Boolean) {
        // Returns true by default; a subclass returning false keeps the current instance after a
        // night-mode switch.
        if (resolvePresenter()) {
            recreateActivity()
        }
    }

    fun recreateActivity() {
        // The copied intent keeps this one's action and extras but targets the runtime subclass,
        // and it is started before this instance finishes.
        startActivity(Intent(intent).setClass(this, this::class.java))
        this.overridePendingTransition(R.anim.common_fade_in, R.anim.common_fade_out)
        this.finish()
    }

    @CallSuper
    override fun onConfigurationChanged(configuration: Configuration?) {
        super.onConfigurationChanged(configuration)
        if (configuration == null) return
        // Only a change of the night mode goes on to onNightModeChanged.
        val mode = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (mode == nightModeFlags) return
        nightModeFlags = mode
        onNightModeChanged(mode, ThemeHelper.isNightMode(this))
    }

    /**
     * 当夜间模式切换时是否需要 recreate
     */
    open fun resolvePresenter(): Boolean {
        return true
    }

}

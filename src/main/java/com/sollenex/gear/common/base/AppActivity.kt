/*
 * Base activity that logs page visibility events and recreates itself when the system night mode
 * changes. onResume stamps the resume time and records the night-mode bits, onPause adds the
 * visible span to a running total, and onConfigurationChanged compares new night-mode bits with
 * the recorded ones before calling onNightModeChanged.
 */
package com.sollenex.gear.common.base

import android.content.Intent
import android.content.res.Configuration
import android.support.annotation.CallSuper
import com.rensara.design.toolbar.SnowballToolbar
import com.rensara.framework.base.mvp.BaseActivity
import com.rensara.framework.log.event.EventLogger
import com.rensara.framework.state.StateManager
import com.sollenex.gear.common.R
import com.sollenex.gear.common.theme.ThemeHelper
import com.sollenex.gear.common.event.EventTracker
import com.sollenex.gear.common.event.LogEvent

/**
 * 基类 Activity，增加通用的功能（夜间模式、Toolbar 的设置）
 */
abstract class AppActivity : BaseActivity(), EventTracker {

    private var resumeTime : Long = -1         // 恢复时的时间
    private var pauseTime : Long = -1          // 暂停时的时间
    /**
     * Running sum over every resume and pause cycle of this instance, never reset; visible 3000 ms
     * and then 2000 ms makes the second pause log "5000".
     */
    private var totalVisibleTime : Long = 0    // 可视时间
    /**
     * -1 matches no masked uiMode value, so a night-mode change arriving before the first onResume
     * always counts as new.
     */
    private var nightModeFlags : Int = -1      // 当前的夜间模式标记

    /**
     * Resolved on first access only, so shouldShowToolbar is consulted once and the toolbar view
     * must already be in the layout by then.
     */
    private val mToolbar by lazy {
        if (shouldShowToolbar()) {
            findViewById<SnowballToolbar>(R.id.toolbar)
        } else {
            null
        }
    }

    open fun getPageId(): Int? {
        return EventTracker.Defaults.getDefaultPageId(this@AppActivity)
    }

    open fun getEventExtra(): Long? {
        return EventTracker.Defaults.getDefaultEventValue(this@AppActivity)
    }


    @CallSuper
    override fun onResume() {
        super.onResume()
        resumeTime = System.currentTimeMillis()
        nightModeFlags = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        // The default page id is null for every tracker, so no visibility event is logged unless a
        // subclass overrides getPageId.
        getPageId()?.let {
            EventLogger.log(LogEvent(it, 50, getEventExtra()))   // 页面显示
        }
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        pauseTime = System.currentTimeMillis()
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
        if (shouldRecreateOnThemeChange()) {
            // 自身为当前 Activity 时使用渐变动画重建
            if (StateManager.getCurrentActivity() == this) {
                recreateActivity()
            } else {
                recreate()
            }
        }
    }

    fun recreateActivity() {
        // Starts a new instance of the runtime subclass, with this one's intent, before finishing this one.
        startActivity(Intent(intent).setClass(this, this::class.java))
        this.overridePendingTransition(R.anim.common_fade_in, R.anim.common_fade_out)
        this.finish()
    }

    /**
     * 是否显示 Toolbar
     * 如果使用原生头布局，请在子类覆盖此方法
     */
    open fun shouldShowToolbar(): Boolean {
        return true
    }

    /**
     * 当夜间模式切换时是否需要 recreate
     */
    open fun shouldRecreateOnThemeChange(): Boolean {
        return true
    }

    @CallSuper
    override fun onConfigurationChanged(configuration: Configuration?) {
        // Android calls this only for changes the activity declares it handles itself; otherwise
        // the system recreates the activity without coming here.
        super.onConfigurationChanged(configuration)
        if (configuration == null) return
        // Runs only when the night mode differs from the last one seen.
        val mode = configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (mode == nightModeFlags) return
        nightModeFlags = mode
        onNightModeChanged(mode, ThemeHelper.isNightMode(this))
    }

}

/*
 * Starts the promotion check at most once per process: only the first call runs PromotionLoader,
 * and every call sets StartupNoticeState.shown.
 */
package com.sollenex.android.common.startup

import com.sollenex.android.common.startup.promotion.PromotionLoader

/**
 * 启动全局公告的启动器，每个进程最多触发一次。
 */
object StartupNoticeLauncher {

    fun checkAndShow() {
        if (!StartupNoticeState.shown) {
            launch()
        }
        StartupNoticeState.shown = true
    }

    private fun launch() {
        PromotionLoader().load()
    }
}

/*
 * Holds the process-wide flag that StartupNoticeLauncher reads and sets.
 */
package com.sollenex.android.common.startup

/**
 * 启动全局公告的每进程单次标记。
 */
object StartupNoticeState {

    var shown: Boolean = false
}

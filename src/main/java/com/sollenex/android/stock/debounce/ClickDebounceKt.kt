/*
 * Ignores clicks that come within 500 ms of the previous one, using one timestamp shared by every
 * debounced view in the process.
 */
package com.sollenex.android.stock.debounce

import android.view.View

/**
 * 快速点击屏蔽
 */
private var lastClickTime = 0L
private var debounceInterval = 500L

/**
 * 设置View的防抖动点击事件
 */
fun View.setDebouncedClick(listener: (View) -> Unit) {
    setOnClickListener { view ->
        if (!onFastClick()) {
            listener(view)
        }
    }
}

/**
 * 检查是否是快速点击
 */
fun onFastClick(): Boolean {
    val currentTime = System.currentTimeMillis()
    val isFastClick = (currentTime - lastClickTime) <= debounceInterval
    // Updated even for rejected clicks, so steady rapid tapping stays blocked.
    lastClickTime = currentTime
    return isFastClick
}

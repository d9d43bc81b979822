package com.rensara.design.util

import android.content.Context
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * 推荐替换 [LayoutInflater.from]
 */
fun <T : View> Context.inflate2(@LayoutRes layoutRes: Int, group: ViewGroup? = null, attach: Boolean = false): T {
    // With attach true, inflate returns group rather than the inflated root, so T must match
    // group.
    return LayoutInflater.from(this).inflate(layoutRes, group, attach) as T
}

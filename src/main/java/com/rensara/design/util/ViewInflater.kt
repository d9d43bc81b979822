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

/**
 * Inflates [layoutRes] into [root]; returns [root] when [attach] is true, else the inflated view.
 */
fun Context.inflate(@LayoutRes layoutRes: Int, root: ViewGroup? = null, attach: Boolean = false): View =
    LayoutInflater.from(this).inflate(layoutRes, root, attach)

/**
 * The same inflation for callers that name the holder: `ViewInflater.inflate(context, ..)`.
 */
object ViewInflater {
    @JvmStatic
    fun inflate(context: Context, @LayoutRes layoutRes: Int, root: ViewGroup?, attach: Boolean): View =
        context.inflate(layoutRes, root, attach)
}

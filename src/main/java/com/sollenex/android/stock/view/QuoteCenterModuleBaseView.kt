package com.sollenex.android.stock.view

import android.content.Context
import android.support.v4.app.FragmentManager
import android.view.View

/**
 * One module of the market tab's header: it builds its own root view and loads its own data.
 * With initNow, the view is built and loaded as the module is made; without it, the subclass
 * does both once its own fields are set.
 */
abstract class QuoteCenterModuleBaseView @JvmOverloads constructor(val context: Context, initNow: Boolean = true) {

    lateinit var rootView: View

    /** The entrance modules name their root view so. */
    var entranceView: View
        get() = rootView
        set(value) {
            rootView = value
        }

    init {
        if (initNow) {
            initView(context)
            loadData()
        }
    }

    abstract fun initView(context: Context)

    /** Modules without data of their own (the entrances) keep this empty. */
    open fun loadData() {
    }

    /** Loads the module's data again. */
    fun refresh() {
        loadData()
    }

    /** A module that hosts a fragment puts it into its root view here. */
    open fun showFragment(fragmentManager: FragmentManager) {
    }
}

/*
 * Hosts a MarketChangesTabFragment in a FrameLayout with a fixed id; loadData refreshes it only
 * after showFragment has created and attached one.
 */
package com.sollenex.android.stock.view

import android.content.Context
import android.support.v4.app.FragmentManager
import android.widget.FrameLayout
import com.sollenex.android.R
import com.sollenex.android.stock.fragment.MarketChangesTabFragment

class CenterItemChangesView(context: Context) : QuoteCenterModuleBaseView(context, false) {
    private var contentFragment: MarketChangesTabFragment? = null

    init {
        initView(context)
    }

    override fun initView(context: Context) {
        rootView = FrameLayout(context)
        rootView!!.id = R.id.fragment_container_id

    }

    override fun showFragment(fragmentManager: FragmentManager) {
        contentFragment = MarketChangesTabFragment()
        // Runs immediately rather than being queued, and is allowed even after the fragment
        // manager has saved its state.
        fragmentManager.beginTransaction().replace(R.id.fragment_container_id, contentFragment!!).commitNowAllowingStateLoss()
    }

    override fun loadData() {
        contentFragment?.refresh()
    }
}

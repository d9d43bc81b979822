package com.sollenex.android.common.imagebrowse.inner.listener

import android.support.v4.view.ViewPager

/**
 * A ViewPager listener whose callbacks do nothing unless overridden.
 */
abstract class PageChangeListener : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}
}

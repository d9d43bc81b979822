/*
 * Shows pages from a BaseBannerAdapter in a full-size ViewPager, with a CircleIndicator centred
 * 5dp above the bottom edge. setAdapter registers an observer that the adapter calls whenever
 * banners are set or added. That observer resizes the indicator and rebuilds the adapter's view
 * holders before the pager is told the data changed. Page changes map the pager's large virtual
 * position back onto a real banner for the indicator. Auto-advance is a delayed Runnable on a
 * Handler, stopped by dragging or a hidden window and re-posted when a scroll settles or the
 * window becomes visible again.
 */
package com.rensara.design.banner

import android.content.Context
import android.os.Handler
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.rensara.design.layout.AspectRatioLayout
import com.rensara.design.util.DesignHelper

class SnowballBanner @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : AspectRatioLayout(context, attrs, defStyle) {
    private var adapter: BaseBannerAdapter<*, *>? = null

    val viewPager: ViewPager
    private val indicator: CircleIndicator

    private var bannerObserver: BannerObserver? = null

    /**
     * Gates every start and stop of the auto-advance timer in this class.
     */
    private var autoPlay: Boolean = false
    /**
     * Delay in milliseconds between a settle or window reveal and the next automatic page turn.
     */
    var interval: Long = 3000L

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view.
     */
    private val handler: Handler = Handler()

    /**
     * Lets the VISIBLE branch restart auto-advance only after an actual hide, avoiding a second
     * pending post on first display.
     */
    private var windowHidden: Boolean = false

    init {
        viewPager = ViewPager(context)
        viewPager.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        addView(viewPager)

        indicator = CircleIndicator(context)
        val indicatorParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        indicatorParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        indicatorParams.setMargins(0, 0, 0, DesignHelper.helper.dpToPx(context, 5f).toInt())
        indicator.layoutParams = indicatorParams
        addView(indicator)

        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Dragging cancels the pending advance. Settling posts a new one, which keeps the
                // cycle going because the Runnable never re-posts itself.
                if (state == ViewPager.SCROLL_STATE_DRAGGING && autoPlay) {
                    stopAutoPlay()
                } else if (state == ViewPager.SCROLL_STATE_SETTLING && autoPlay) {
                    startAutoPlay()
                }
            }

            override fun onPageSelected(position: Int) {
                updateIndicator()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        })
    }

    private fun updateIndicator() {
        adapter?.let {
            val realSize = it.realSize
            // The adapter reports 1000 pages for any non-empty list, so the modulo recovers the
            // real index: page 7 with 3 banners lights dot 1.
            indicator.setActivePosition(viewPager.currentItem % realSize)
        }
    }

    private val autoPlayRunnable = Runnable {
        moveToNextPage()
    }

    private fun moveToNextPage() {
        if (adapter != null) {
            // getCount is 1000 when there is data and 0 otherwise, so page 999 wraps to 0, and an
            // empty adapter leaves the pager at 0.
            val count = adapter!!.count
            if (viewPager.currentItem < count - 1) {
                viewPager.currentItem = viewPager.currentItem + 1
            } else {
                viewPager.currentItem = 0
            }
        }
    }

    fun setAdapter(adapter: BaseBannerAdapter<*, *>) {
        // Both callbacks run before the adapter's notifyDataSetChanged, so the view holders exist
        // before the pager asks for pages.
        bannerObserver = object : BannerObserver {
            override fun onBannerAdded() {
                indicator.totalNumber = adapter.realSize
                adapter.initItemView(this@SnowballBanner)
            }

            override fun onBannersSet() {
                indicator.totalNumber = adapter.realSize
                adapter.initItemView(this@SnowballBanner)
            }
        }

        bannerObserver?.let {
            adapter.setBannerObserver(it)
        }

        this.adapter = adapter
        viewPager.adapter = this.adapter
    }

    private fun stopAutoPlay() {
        handler.removeCallbacks(autoPlayRunnable)
    }

    private fun startAutoPlay() {
        handler.postDelayed(autoPlayRunnable, interval)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        when (visibility) {
            View.VISIBLE -> {
                if (autoPlay && windowHidden) {
                    startAutoPlay()
                }
                windowHidden = false
            }
            View.INVISIBLE, View.GONE -> {
                if (autoPlay) {
                    stopAutoPlay()
                }
                windowHidden = true
            }
        }
    }

    interface BannerObserver {
        fun onBannersSet()
        fun onBannerAdded()
    }
}

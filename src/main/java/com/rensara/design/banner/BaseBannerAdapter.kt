package com.rensara.design.banner

import android.support.annotation.CallSuper
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

abstract class BaseBannerAdapter<T : BaseBannerAdapter.ViewHolder, M> : PagerAdapter() {

    private val mViewHolders = mutableListOf<T>()
    private val mData = mutableListOf<M>()

    private var bannerObserver: SnowballBanner.BannerObserver? = null

    /**
     * This is the count of banners held, as opposed to getCount, which reports INFINITY.
     */
    val realSize: Int
        get() {
            return mData.size
        }

    @CallSuper
    fun setBanners(banners: List<M>) {
        mData.clear()
        mData.addAll(banners)

        // The observer rebuilds the holders before notifyDataSetChanged, so the pager never asks
        // for a page against stale holders.
        bannerObserver?.onBannersSet()

        notifyDataSetChanged()
    }

    fun addBanner(item: M) {
        mData.add(item)

        bannerObserver?.onBannerAdded()

        notifyDataSetChanged()
    }

    // A large fixed page count lets the pager scroll as if the banners repeat endlessly
    override fun getCount(): Int {
        return if (mData.isEmpty()) 0 else INFINITY
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    /**
     * Pages map onto holders by modulo, so with 3 holders, page 7 shows holder 1. Pages that share
     * a holder share one View.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = mViewHolders[position % mViewHolders.size].view
        // A holder view already in the pager is removed first. Adding a view that still has a
        // parent would throw.
        if (container == view.parent) {
            container.removeView(view)
        }
        container.addView(view)
        return view
    }

    /**
     * Views are never detached here because every page reuses a holder view, and instantiateItem
     * re-parents it itself.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {}

    fun initItemView(container: SnowballBanner) {
        mViewHolders.clear()

        // The current page and its two neighbours need their own Views, so a small set of
        // banners is bound more than once until there are at least three holders.
        while (mData.isNotEmpty() && mViewHolders.size < 3) {
            mData.forEach { item ->
                val viewHolder = getViewHolder(container)

                onBindData(viewHolder, item)

                mViewHolders.add(viewHolder)
            }
        }
    }

    abstract fun getViewHolder(container: ViewGroup): T

    abstract fun onBindData(holder: T, data: M)

    fun setBannerObserver(observer: SnowballBanner.BannerObserver) {
        this.bannerObserver = observer
    }

    abstract class ViewHolder {
        lateinit var view: View
    }

    companion object {
        const val INFINITY = 1000
    }
}

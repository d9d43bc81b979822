/*
 * Pages a list of ImageBrowserModel entries in a ViewPager, inflating one image page per position
 * and loading its URL. When the model asks for it, the page shows a progress bar tinted with the
 * theme colour until the image loads or fails. Load, error, touch, click and long-click events
 * from each page go to the optional Listener along with that page's position. The inflated page
 * view is itself the key object, so isViewFromObject compares views and destroyItem removes that
 * view.
 */
package com.sollenex.gear.common.view

import android.graphics.PorterDuff
import android.support.v4.view.PagerAdapter
import android.support.v4.widget.ContentLoadingProgressBar
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.rensara.design.util.DesignHelper
import com.rensara.design.util.inflate
import com.rensara.framework.image.view.zoom.ImageBrowserView
import com.sollenex.gear.common.R

class ImageBrowserAdapter : PagerAdapter() {
    private val mData: MutableList<ImageBrowserModel> = ArrayList<ImageBrowserModel>()

    var listener: Listener? = null

    fun setData(models: List<ImageBrowserModel>) {
        // Pages already instantiated are rebuilt, because getItemPosition reports every
        // page as changed.
        mData.clear()
        mData.addAll(models)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mData.size
    }

    override fun getItemPosition(`object`: Any): Int {
        // The cost is that every data change re-inflates and reloads each live page.
        return PagerAdapter.POSITION_NONE
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val model = mData[position]
        val view = container.context.inflate(R.layout.common_view_image_browser, container).apply {
            container.addView(this)
        }

        val browserView = view.findViewById<ImageBrowserView>(R.id.iv_image)
        val progressBar = view.findViewById<ContentLoadingProgressBar>(R.id.browser_progress)
        browserView.setListener(object : ImageBrowserView.Listener {
            override fun onLoaded() {
                // The captured position stays valid because pages are rebuilt on every data
                // change.
                listener?.onItemLoaded(position)
                if (model.showProgress) {
                    progressBar.hide()
                }
            }

            override fun onError(e: Throwable?) {
                listener?.onItemError(position, e)
                if (model.showProgress) {
                    progressBar.hide()
                }
            }

            override fun onTouch(event: MotionEvent): Boolean {
                // With no listener set, touches are reported as unhandled.
                return listener?.onItemTouch(position, event) ?: false
            }

            override fun onClick() {
                listener?.onItemClick(position)
            }

            override fun onLongClick() {
                listener?.onItemLongClick(position)
            }
        })
        if (model.showProgress) {
            // A bar without a progress drawable is shown untinted.
            progressBar.progressDrawable?.apply {
                setColorFilter(DesignHelper.helper.resolveThemeColor(container.context, R.attr.colorPrimary), PorterDuff.Mode.SRC_IN)
            }
            progressBar.show()
        }
        browserView.loadImage(model.imageUrl)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // Only View keys are removed, which matches what instantiateItem returns.
        if (`object` is View) {
            container.removeView(`object`)
        }
    }

    interface Listener {
        fun onItemClick(position: Int)
        fun onItemLongClick(position: Int)
        fun onItemError(position: Int, e: Throwable?)
        fun onItemLoaded(position: Int)
        fun onItemTouch(position: Int, event: MotionEvent): Boolean
    }
}

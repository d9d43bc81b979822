/*
 * Wraps a ViewPager backed by an ImageBrowserAdapter in a FrameLayout and turns a list of image
 * URLs into pages. The progress XML attribute sets showProgress. That value is copied into each
 * model when setData runs, so a later change affects only the next setData. Page selections update
 * currentIndex and are reported through PageListener, while item events pass straight to the
 * adapter's listener.
 */
package com.sollenex.gear.common.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.widget.FrameLayout
import com.sollenex.gear.common.R

class ImageBrowserGallery @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(
    context, attrs, defStyleAttr
) {
    private val mAdapter by lazy { ImageBrowserAdapter() }

    private val viewPager: ViewPager

    var currentIndex = 0
        private set(value) {
            field = value
        }

    var listener: PageListener? = null

    var itemListener: ImageBrowserAdapter.Listener? = null
        set(value) {
            field = value
            // Forwarded because the adapter, not the gallery, dispatches the item events.
            mAdapter.listener = value
        }

    var showProgress = true

    init {
        val a = context.theme.obtainStyledAttributes(attrs, R.styleable.ImageBrowserGallery, defStyleAttr, 0)
        try {
            showProgress = a.getBoolean(R.styleable.ImageBrowserGallery_progress, showProgress)
        } finally {
            a.recycle()
        }

        // The gallery's own attrs are passed to the ViewPager as well.
        viewPager = ViewPager(context, attrs).apply {
            addOnPageChangeListener(
                object : ViewPager.OnPageChangeListener {
                    override fun onPageScrolled(
                        position: Int,
                        positionOffset: Float,
                        positionOffsetPixels: Int
                    ) {
                    }

                    override fun onPageSelected(position: Int) {
                        listener?.onPageSelected2(position)
                        // The listener runs first, so during the callback currentIndex still holds
                        // the previous page.
                        currentIndex = position
                    }

                    override fun onPageScrollStateChanged(state: Int) {
                    }
                })
            adapter = mAdapter
        }
        // -1 is MATCH_PARENT for both width and height.
        addView(viewPager, -1, -1)
    }

    fun setData(data: List<String>) {
        val models = mutableListOf<ImageBrowserModel>()
        data.forEach {
            models.add(ImageBrowserModel(it, showProgress))
        }
        mAdapter.setData(models)
    }

    interface PageListener {
        fun onPageSelected2(position: Int)
    }
}

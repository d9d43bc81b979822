/*
 * Shows one image page. The view builds a zoomable image view with a centered spinner, then asks
 * the loader for the origin image at the URL and size in its arguments. The loader's status
 * decides the work: a load starts only while the status is not ORIGIN_END, and onSuccess sets that
 * status so later visibility changes skip loading. A tap on the image calls initCustomTitle on the
 * hosting activity when it implements ImageBrowseCallbacks. Cancelling or destroying the view
 * disposes the loader and swaps in a fresh one, so the next load goes through the new loader.
 */
package com.sollenex.android.common.imagebrowse.inner.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.rensara.framework.image.view.zoom.ImageBrowserView
import com.sollenex.android.R
import com.sollenex.android.base.util.ToastUtils
import com.sollenex.android.common.imagebrowse.inner.Constants
import com.sollenex.android.common.imagebrowse.inner.ImageFragmentFactory
import com.sollenex.android.common.imagebrowse.inner.listener.ImageBrowseCallbacks
import com.sollenex.android.community.model.PicSize

/**
 * One page of the image browser: loads the origin image of its URL with a progress spinner, shows
 * it zoomable, and closes the browser (with its exit animation) on a tap.
 */
class ImageFragment : Fragment(), ImageLoadCallbacks.Listener {

    private var loader = OriginImageLoader(this)
    private var imageView: ImageBrowserView? = null
    private var progressBar: ProgressBar? = null

    /**
     * Falls back to an empty string when there are no arguments or they hold no URL.
     */
    fun getOriginUrl(): String = arguments?.getString(ImageFragmentFactory.ARG_URL).orEmpty()

    fun isLoading(): Boolean = loader.loadStatus == Constants.ImageLoadStatus.IMAGE_LOAD_ORIGIN_START

    /** Stops a load in flight; the page loads again when it is shown next. */
    fun cancelLoading() {
        if (isLoading()) {
            // The next load starts from the new loader's status, not from the disposed one's.
            loader.dispose()
            loader = OriginImageLoader(this)
            progressBar?.visibility = View.GONE
        }
    }

    /**
     * Builds the page in code. The image fills the frame, and the spinner is added after it, so it
     * sits centered on top.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = FrameLayout(inflater.context)
        val image = ImageBrowserView(inflater.context)
        image.id = R.id.image_browse_image
        image.setListener(object : ImageBrowserView.Listener {
            override fun onLoaded() {}

            override fun onError(e: Throwable?) {}

            override fun onTouch(event: MotionEvent): Boolean = false

            // A tap does something only when the hosting activity implements ImageBrowseCallbacks;
            // otherwise it is ignored.
            override fun onClick() {
                (activity as? ImageBrowseCallbacks)?.initCustomTitle()
            }

            override fun onLongClick() {}
        })
        root.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val progress = ProgressBar(inflater.context)
        root.addView(progress, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        imageView = image
        progressBar = progress
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        load()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The hint can arrive before the view exists. In that case onViewCreated starts the load
        // instead.
        if (isVisibleToUser && imageView != null) {
            load()
        }
    }

    private fun load() {
        // A page whose origin image has already loaded does not load again when it is shown anew.
        if (loader.loadStatus == Constants.ImageLoadStatus.IMAGE_LOAD_ORIGIN_END) return
        val size: PicSize? = arguments?.getParcelable(ImageFragmentFactory.ARG_SIZE)
        loader.loadOriginImage(getOriginUrl(), size)
    }

    /* ImageLoadCallbacks.Listener
     **************************************/

    override fun onStart(url: String) {
        progressBar?.visibility = View.VISIBLE
    }

    override fun onSuccess(url: String, bitmap: Bitmap) {
        // The status is set first so that later visibility changes with this loader skip load().
        loader.loadStatus = Constants.ImageLoadStatus.IMAGE_LOAD_ORIGIN_END
        progressBar?.visibility = View.GONE
        // The bitmap is cached by now; the view loads it again to fit and zoom it.
        imageView?.loadImage(url)
    }

    override fun onError(url: String, msg: String?) {
        progressBar?.visibility = View.GONE
        // The failure can arrive after the fragment has been detached; the toast is shown only
        // while the fragment is added.
        if (isAdded) {
            ToastUtils.show(R.string.image_load_failed)
        }
    }

    override fun onDestroyView() {
        // The views go away with this call, so the loader is replaced and the view references are
        // dropped. When the view is created again, onViewCreated loads through the new loader.
        loader.dispose()
        loader = OriginImageLoader(this)
        imageView = null
        progressBar = null
        super.onDestroyView()
    }
}

/*
 * Supplies one ImageFragment per URL to the pager. FragmentStatePagerAdapter may destroy fragments
 * that are off screen and keep only their saved state. The adapter remembers the primary fragment
 * so the activity can check its loading state and save it. When the primary page changes, it
 * cancels the previous fragment's loading.
 */
package com.sollenex.android.common.imagebrowse.inner.ui

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.ViewGroup

import com.sollenex.android.common.imagebrowse.inner.ImageBrowseUtils
import com.sollenex.android.common.imagebrowse.inner.ImageFragmentFactory
import com.sollenex.android.common.model.ImageViewPosition
import com.sollenex.android.community.model.PicSize

class ImageBrowseAdapter(
        fm: FragmentManager,
        private val mImageViewPositions: List<ImageViewPosition>?,
        private val mUrls: List<String>,
        private val mOriginSizes: List<PicSize>?,
        private val mIsFromStatus: Boolean,
        private val mDefaultIndex: Int) : FragmentStatePagerAdapter(fm) {

    var currentFragment: ImageFragment? = null
        private set

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // setPrimaryItem is called again for the same page, so the identity check makes cancelling
        // happen only on a real page change.
        if (obj !== currentFragment) {
            if (currentFragment != null) {
                currentFragment!!.cancelLoading()
            }
            currentFragment = obj as ImageFragment
        }
    }

    override fun getItem(position: Int): Fragment {
        val url = mUrls[position]
        val imagePosition = ImageBrowseUtils.findPosition(mImageViewPositions, mUrls[position])
        // Sizes are looked up by position, so a non-null list must be at least as long as mUrls.
        val size = if (mOriginSizes == null) null else mOriginSizes[position]
        // The last argument is true only for the page that matches the starting index.
        return ImageFragmentFactory.create(url, imagePosition, size, mIsFromStatus, position == mDefaultIndex)
    }


    override fun getCount(): Int = mUrls.size
}

/*
 * Shows a post's pictures in a grid and opens a full-screen browser on tap. bind splits the
 * comma-separated picture string into sized URLs, picks the column count from the image count and
 * attaches an ImageGridAdapter. A tap collects each cell's screen rectangle so the browser can
 * transition from the images on screen.
 */
package com.sollenex.android.community.status.ui

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.sollenex.android.R
import com.sollenex.android.base.util.NumberFormatUtil
import com.sollenex.android.base.util.StatusUtils
import com.sollenex.android.common.imagebrowse.ImageBrowser
import com.sollenex.android.common.model.ImageViewPosition
import com.sollenex.android.common.widget.NoScrollGridView
import com.sollenex.android.community.adapter.ImageGridAdapter
import com.sollenex.android.community.model.PicSize
import com.sollenex.android.community.model.Status

class PDMultipleImageView(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
) : FrameLayout(context, attrs, defStyle) {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        View.inflate(context, R.layout.cmy_status_detail_multi_image, this)
    }

    /**
     * Captures the view's current screen position and size under the given id for the browser
     * transition.
     */
    private fun createImagePosition(assetId: String, view: View): ImageViewPosition {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return ImageViewPosition(assetId, location[0], location[1], view.width, view.height)
    }

    /**
     * Each URL is paired with the size at the same index, which picks the suffix; two URLs with
     * one large size give one "!custom660.jpg" and one "!custom300.jpg" URL.
     */
    private fun splitImageUrls(picUrls: String, picSizes: List<PicSize>): List<String> {
        val replaceUrls = picUrls.split(",")
        return replaceUrls.mapIndexed { index, url ->
            var imageUrl = StatusUtils.formatImageUrl(url)
            imageUrl += if (StatusUtils.isLargePic(picSizes[index])) {
                "!custom660.jpg"
            } else {
                "!custom300.jpg"
            }
            imageUrl
        }
    }

    fun bind(status: Status, activity: Activity) {

        // Without a pic string nothing is bound and the grid keeps its layout state.
        if (status.pic != null) {
            val picUrls = status.pic
            val picSizes = status.picSizes
            val imageUrls = splitImageUrls(picUrls, picSizes)
            if (imageUrls.isEmpty()) {
                return
            }
            val gridView = findViewById<NoScrollGridView>(R.id.gv_images)
            // Two or four images use two columns, so four form a square, and one image uses one.
            // Any other count uses three, so five images make a row of three and a row of two.
            when (imageUrls.size) {
                1 -> gridView.numColumns = 1
                2 -> gridView.numColumns = 2
                4 -> gridView.numColumns = 2
                else -> gridView.numColumns = 3
            }
            val mAdapter = ImageGridAdapter(activity, imageUrls, status.picSizes)
            mAdapter.setOnImageClickListener(object : ImageGridAdapter.OnImageClickListener {
                override fun onImageClick(layout: FrameLayout, url: String) {
                    val imagePositions = arrayListOf<ImageViewPosition>()
                    // Positions are read at tap time, matching the grid child at each index to the
                    // URL at that index.
                    imageUrls.forEachIndexed { index, it ->
                        val itemView = gridView.getChildAt(index)
                        val item = createImagePosition(it, itemView)
                        imagePositions.add(item)
                    }

                    ImageBrowser.with(context)
                            .withDefaultOptions()
                            .currentUrl(url)
                            .imageUrls(NumberFormatUtil.join(imageUrls, ""))
                            .imagePositions(imagePositions)
                            .transition(R.anim.default_fade_in, 0)
                            .show()
                }

            })
            gridView.adapter = mAdapter
            // Keeps the grid itself from taking focus.
            gridView.isFocusable = false
        }

    }
}

/*
 * Builds one browser page fragment and passes its values in the arguments Bundle under the ARG_
 * keys, so any code reading them back must use these same key constants.
 */
package com.sollenex.android.common.imagebrowse.inner

import android.os.Bundle
import android.support.v4.app.Fragment

import com.sollenex.android.common.imagebrowse.inner.ui.ImageFragment
import com.sollenex.android.common.model.ImageViewPosition
import com.sollenex.android.community.model.PicSize

object ImageFragmentFactory {

    const val ARG_URL = "arg_url"
    const val ARG_POSITION = "arg_position"
    const val ARG_SIZE = "arg_size"
    const val ARG_FROM_STATUS = "arg_from_status"
    const val ARG_IS_DEFAULT = "arg_is_default"

    /** One page of the browser: the image at [url], with the on-screen position and size it came from. */
    @JvmStatic
    fun create(url: String, position: ImageViewPosition?, size: PicSize?, fromStatus: Boolean, isDefault: Boolean): Fragment {
        val args = Bundle()
        args.putString(ARG_URL, url)
        // position and size may be null; a Bundle stores null Parcelables, and reading the key
        // back then gives null.
        args.putParcelable(ARG_POSITION, position)
        args.putParcelable(ARG_SIZE, size)
        args.putBoolean(ARG_FROM_STATUS, fromStatus)
        args.putBoolean(ARG_IS_DEFAULT, isDefault)
        val fragment = ImageFragment()
        // The values go in as arguments rather than through a constructor, so the platform can
        // recreate the fragment with them.
        fragment.arguments = args
        return fragment
    }
}

/*
 * A parcelable share entry holding a type key, display name and image resource id.
 */
package com.rensara.design.share

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ShareItem(
        @JvmField var type: String,
        @JvmField var name: String,
        @JvmField var imageRes: Int
) : Parcelable {
}

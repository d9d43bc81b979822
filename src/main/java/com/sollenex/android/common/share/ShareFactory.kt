/*
 * Creates a new ShareBuilderImpl, typed as ShareBuilder, on each call.
 */
package com.sollenex.android.common.share

import com.sollenex.android.common.share.base.ShareBuilder
import com.sollenex.android.common.share.impl.ShareBuilderImpl

object ShareFactory {

    fun createBuilder(): ShareBuilder {
        return ShareBuilderImpl()
    }
}

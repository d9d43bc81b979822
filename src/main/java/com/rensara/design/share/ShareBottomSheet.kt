/*
 * A bottom sheet that lazily creates a ShareSection adapter on first access.
 */
package com.rensara.design.share

import com.rensara.design.dialog.SnowballBottomSheet

class ShareBottomSheet protected constructor() : SnowballBottomSheet(null) {


    private val mAdapter: ShareSection by lazy { ShareSection() }

}

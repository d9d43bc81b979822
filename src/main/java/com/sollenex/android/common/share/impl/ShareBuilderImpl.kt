package com.sollenex.android.common.share.impl

import com.sollenex.android.common.share.base.ShareBuilder

/**
 * The share builder that the app uses: the shown sheet tells the share image provider where the
 * share came from (the share type: status, stock, web page, ...) and asks it for the chosen
 * channel's image before the message goes out.
 */
class ShareBuilderImpl : ShareBuilder() {

    override fun performShare() {
        val dialog = getDialog() ?: return
        getShareMessage()?.source = getShareType()
        dialog.setSource(getShareType())
        dialog.setShareImageProvider(getCallback())
    }
}

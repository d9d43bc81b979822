/*
 * Holds one page's image URL and whether it shows progress.
 */
package com.sollenex.gear.common.view

data class ImageBrowserModel(@JvmField var imageUrl: String, @JvmField var showProgress: Boolean)

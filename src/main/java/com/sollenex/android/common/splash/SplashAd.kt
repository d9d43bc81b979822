package com.sollenex.android.common.splash

import com.google.gson.annotations.SerializedName

/**
 * A splash ad as the ad service gives it: what to show (an image, a video in the ad area or a full
 * screen video), for how many seconds, in which time window, and where a tap leads.
 */
class SplashAd {

    @SerializedName("promotion_id")
    var promotionID: Long = 0

    @SerializedName("type")
    var type: Int = TYPE_IMAGE

    @SerializedName("image_url")
    var imageUrl: String? = null

    @SerializedName("video_url")
    var videoUrl: String? = null

    @SerializedName("link")
    var link: String? = null

    /** Seconds the ad stays. */
    @SerializedName("show_time")
    var showTime: Int = 3

    /** Milliseconds since the epoch; 0 leaves that end of the window open. */
    @SerializedName("start_time")
    var startTime: Long = 0

    @SerializedName("end_time")
    var endTime: Long = 0

    fun isDue(now: Long): Boolean {
        return (startTime == 0L || now >= startTime) && (endTime == 0L || now < endTime)
    }

    companion object {
        const val TYPE_IMAGE = 0
        const val TYPE_VIDEO = 1
        const val TYPE_FULL_SCREEN_VIDEO = 2
    }
}

package com.sollenex.android.common.splash

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.rensara.framework.file.cache.CacheHelper
import com.sollenex.android.base.preferences.SnowballPreferences
import java.io.File

/**
 * The splash ads kept for the next launches: their list in the default preferences and their
 * videos in the video cache. The ad service's refresh saves them; the splash reads them.
 */
object SplashAdStore {

    private const val KEY_SPLASH_ADS = "key_splash_ads"

    fun save(ads: List<SplashAd>) {
        SnowballPreferences.edit().putString2(KEY_SPLASH_ADS, Gson().toJson(ads))
    }

    fun load(): List<SplashAd> {
        val json = SnowballPreferences.edit().getString(KEY_SPLASH_ADS, null) ?: return emptyList()
        return try {
            Gson().fromJson<List<SplashAd>>(json, object : TypeToken<List<SplashAd>>() {}.type) ?: emptyList()
        } catch (e: JsonParseException) {
            emptyList()
        }
    }

    /**
     * The first ad whose time window holds now.
     */
    fun findDue(now: Long): SplashAd? {
        return load().firstOrNull { it.isDue(now) }
    }

    /**
     * Where the video of an ad is kept: one file a URL.
     */
    fun videoFile(videoUrl: String): File {
        val name = Integer.toHexString(videoUrl.hashCode()) + ".mp4"
        return File(CacheHelper.getCacheFile("video/splash"), name)
    }
}

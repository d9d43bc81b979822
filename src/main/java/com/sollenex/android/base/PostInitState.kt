/*
 * Runs the second startup state: common modules, analytics, push registration, deferred and
 * background AppEngine work, the JS bridge, web navigation, the downloader, and notification
 * channels. Analytics and push keys come from EnvironmentManager's client info, which AppInitState
 * initialises.
 */
package com.sollenex.android.base

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import com.rensara.framework.downloader.Downloader
import com.rensara.framework.downloader.DownloaderConfig
import com.rensara.framework.message.notification.NotificationCenter
import com.rensara.framework.message.notification.NotificationConfig
import com.rensara.framework.message.notification.NotifyChannel
import com.rensara.framework.state.StateBase
import com.umeng.analytics.MobclickAgent
import com.sollenex.android.R
import com.sollenex.android.common.CommonInitializer
import com.sollenex.android.common.utils.FeatureGate
import com.sollenex.android.push.PushManager
import com.sollenex.gear.common.js.JsBridgeRegistry

class PostInitState : StateBase() {

  override fun onCreateState() {
    // With no context, the whole state is skipped.
    val app = getContext() ?: return
    CommonInitializer.init(app)
    initUmeng(app)
    initMiPush(app)

    AppEngine.getInstance().initDeferred()

    AppEngine.getInstance().initBackgroundTasks()

    JsBridgeRegistry.init()

    WebNavigator.init(app)

    Downloader.init(DownloaderConfig()
        .setDebug(FeatureGate.isEnabled()))

    initNotificationChannels(app)
  }

  override fun getStateType(): Int {
    return 1
  }

  private fun initUmeng(context: Context) {
    val clientInfo = EnvironmentManager.getInstance().clientInfo
    MobclickAgent.startWithConfigure(MobclickAgent.UMAnalyticsConfig(context, clientInfo.umengKey, clientInfo.channelId))
    // Switching this off stops MobclickAgent from intercepting uncaught exceptions.
    MobclickAgent.setCatchUncaughtExceptions(false)
  }

  private fun initMiPush(context: Context) {
    // Push registration runs only in the main process, so other processes do not register again.
    if (isMainProcess()) {
      val clientInfo = EnvironmentManager.getInstance().clientInfo
      val app = context as Application
      PushManager.getInstance().register(app, clientInfo.miId, clientInfo.miKey)
    }
  }

  /**
   * Creates three channels. News and stock use high importance with vibration. The downloader
   * channel uses default importance without vibration, and its name and description come from one
   * string resource.
   */
  private fun initNotificationChannels(context: Context) {
    val channelNews = NotifyChannel(
      "snowball.news",
      context.getString(R.string.channel_news_name)
    ).setDescription(context.getString(R.string.channel_news_desc))
        .setImportance(NotificationManager.IMPORTANCE_HIGH)
        .enableLights(true)
        .enableVibration(true)
        .setShowBadge(true)

    val channelStock = NotifyChannel(
      "snowball.stock",
      context.getString(R.string.channel_stock_name)
    ).setDescription(context.getString(R.string.channel_stock_desc))
        .setImportance(NotificationManager.IMPORTANCE_HIGH)
        .enableLights(true)
        .enableVibration(true)
        .setShowBadge(true)

    val channelDownloader = NotifyChannel(
      "snowball.downloader",
      context.getString(R.string.channel_stock_download)
    ).setDescription(context.getString(R.string.channel_stock_download))
        .setImportance(NotificationManager.IMPORTANCE_DEFAULT)
        .enableLights(true)
        .enableVibration(false)
        .setShowBadge(true)
    NotificationCenter
        .init(context, (NotificationConfig()
            .addChannel(channelNews)
            .addChannel(channelStock)
            .addChannel(channelDownloader)))
  }

  companion object
}

/*
 * Runs the first startup state, in this order: logging, AppEngine, stored-setting migration, theme
 * and stock colours, image loading, the API session and HTTP client, crash-report user id,
 * analytics, and global Rx error handlers. Some steps depend on earlier ones: EnvironmentManager
 * is initialised before initNetworkClient and initAnalytics read its version name. UserAgentUtils
 * is initialised before the client's user-agent supplier can call it. The private nested types
 * plug headers, user agent, device id and API error handling into the libraries configured here.
 */
package com.sollenex.android.base

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.rensara.framework.base.json.GsonProvider
import com.rensara.framework.base.swipe.SwipeBackManager
import com.rensara.framework.http.header.HeaderProvider
import com.rensara.framework.image.ImageConfig
import com.rensara.framework.image.ImageLoader
import com.rensara.framework.log.debug.LogConfig
import com.rensara.framework.log.debug.LogcatReporter
import com.rensara.framework.log.debug.Logger
import com.rensara.framework.network.ApiClient
import com.rensara.framework.router.Router
import com.rensara.framework.state.StateBase
import com.rensara.framework.state.StateManager
import com.sollenex.android.R
import com.sollenex.android.base.storage.prefs.PrefsManager
import com.sollenex.android.base.preferences.SnowballPreferences
import com.sollenex.android.base.util.DeviceUtils
import com.sollenex.android.base.util.StockColorUtils
import com.sollenex.android.base.util.UserAgentUtils
import com.sollenex.android.client.ClientErrorListener
import com.sollenex.android.client.SNBFClientImpl
import com.sollenex.android.common.model.ClientInfo
import com.sollenex.android.common.utils.FeatureGate
import com.sollenex.android.commonui.base.ResourceUtils
import com.sollenex.android.commonui.theme.SNBThemeManager
import com.sollenex.android.commonui.theme.SNBThemeType
import com.sollenex.android.events.EventTracker
import com.sollenex.android.events.EventTrackerConfig
import com.sollenex.android.foundation.FoundationManager
import com.sollenex.android.foundation.UserSession
import com.sollenex.android.foundation.error.SNBFApiError
import com.sollenex.android.foundation.http.HttpClient
import com.sollenex.gear.account.SNBAccountManager
import com.sollenex.gear.common.base.CacheManager
import com.sollenex.gear.common.event.bugly.BuglyCrashReporter
import com.sollenex.gear.common.event.LogServiceReporter
import com.sollenex.color.StockColorHelper
import io.reactivex.functions.Consumer
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.URL
import java.nio.charset.Charset
import java.util.Arrays
import java.util.HashMap

class AppInitState : StateBase() {

  override fun onCreateState() {
    if (isMainProcess()) Router.init("App")
    // With no context, every step after Router setup is skipped.
    val app = getContext() ?: return
    initLogger(app)

    // The cast throws ClassCastException if the context is not an Application.
    AppEngine.init(app as Application)

    // MigrateVersionSetting's start reads the stored migration version, and its end setter writes
    // a value back to preferences.
    MigrateVersionSetting().fillRange()

    // Theme
    ResourceUtils.init(app)
    SNBThemeManager.getInstance()
        .setTheme(if (SNBThemeManager.getInstance().isNightMode(app)) SNBThemeType.NIGHT else SNBThemeType.DAY)
    StockColorHelper.getInstance().setColorMode(StockColorUtils.getColorMode())

    SwipeBackManager.getInstance().init(app)

    EnvironmentManager.init()

    initImageLoader(app)

    // API
    FoundationManager.getInstance().setSession(DeviceIdentifierSupplier)

    SNBClientManager.obtainInstance()
    UserAgentUtils.init()
    PrefsManager.init(app)

    LoginRouter.init()

    initNetworkClient(app)

    // Bugly
    val buglyLogger = Logger.get("bugly") as BuglyCrashReporter?
    buglyLogger?.setUserId(SNBAccountManager.getInstance().getUserId().toString() + "")

    initAnalytics(app)

    // RX
    io.reactivex.plugins.RxJavaPlugins.setErrorHandler(RxErrorConsumer)
    // Handlers are installed for both RxJava 2 and RxJava 1; each only logs the error with the top
    // activity's class name.
    rx.plugins.RxJavaPlugins.getInstance().registerErrorHandler(PageRxErrorHandler())
  }

  override fun getStateType(): Int {
    // Type 0 distinguishes this state from PostInitState (1) and SplashState (2).
    return 0
  }

  /**
   * Reads info.json from assets into ClientInfo. On IOException, or if Gson returns null for empty
   * input, clientInfo stays null and the channel tag becomes an empty string.
   */
  private fun initLogger(context: Context) {
    var clientInfo: ClientInfo? = null
    try {
      context.assets.open("info.json").use { inStream ->
        val reader = BufferedReader(InputStreamReader(inStream, Charset.forName("UTF-8")))
        clientInfo = GsonProvider.getGson().fromJson(reader, ClientInfo::class.java)
        reader.close()
      }
    } catch (e: IOException) {
      Logger.error(e)
    }

    val tags = HashMap<String, String>()
    // Bugly app id depends on the build type
    val bugAppKey =
      if ("release".equals("release", ignoreCase = true)) "YOUR_BUGLY_APP_ID" else "YOUR_BUGLY_DEBUG_APP_ID"

    tags["app_key"] = bugAppKey
    tags["app_channel"] = if (clientInfo == null) "" else clientInfo!!.channelId

    // The debug flag comes from FeatureGate, and three reporters are registered: crash, log
    // service and logcat.
    Logger.init(context, LogConfig()
        .setDebug(FeatureGate.isEnabled())
        .setTags(tags)
        .addReporter(BuglyCrashReporter())
        .addReporter(LogServiceReporter())
        .addReporter(LogcatReporter()))
  }

  /**
   * Images get extra headers only through TokenCookieProvider. The memory cache is on and library
   * debug logging is off.
   */
  private fun initImageLoader(context: Context) {
    val config = ImageConfig()
        .setCachePath(CacheManager.getImageCachePath())
        .setSmallImageCachePath(CacheManager.getSmallImageCachePath())
        .setHeaderProvider(TokenCookieProvider())
        .enableMemoryCache(true)
        .enableDebugLog(false)
    ImageLoader.init(context, config)
  }

  private fun initNetworkClient(context: Context) {
    val hosts = Arrays.asList("tc.app.example", "app.example", "cloud.partner.example")

    val userAgent = "Sample Android " + EnvironmentManager.getInstance().getVersionName(context)
    // The environment name is read from preferences under a resource-defined key and falls back to
    // "production" when unset.
    val environment = SnowballPreferences.edit()
        .getString(ResourceUtils.getString(R.string.key_environment_setting), "production")

    val snbfClient = SNBFClientImpl.Builder(context)
        .setAppName("sample")
        .setEnvironment(environment)
        .setUserAgent(userAgent)
        .setHosts(hosts)
        .setErrorListener(ApiErrorHandler())
        .build()
    // The cookie uses the token and user id as they are at this moment; for example, token "abc"
    // and user 42 give "xq_a_token=abc;u=42".
    val cookie = String.format("xq_a_token=%s;u=%s",
        SNBAccountManager.getInstance().getAccessToken(),
        SNBAccountManager.getInstance().getUserId())

    snbfClient.setHeader("Cookie", cookie)
    snbfClient.setUserAgentSupplier(UserAgentProvider)

    // FoundationManager takes the same client, and ApiClient reuses its base URL so both talk to
    // one server.
    FoundationManager.getInstance().init(context, snbfClient)
    // The Retrofit services (uploads) go to the same server.
    ApiClient.init(snbfClient.baseUrl)
  }

  private fun initAnalytics(context: Context) {
    EventTracker.init(context, EventTrackerConfig(0, 3, false))
    EventTracker.setUserId(SNBAccountManager.getInstance().getUserId().toString())
    EventTracker.setAppVersion("Sample Android " + EnvironmentManager.getInstance().getVersionName(context))
    EventTracker.setListener(UserEventListener())
    EventTracker.setErrorListener(PageEventListener())
    // On-screen event logging is off unless the preference has been set to true.
    EventTracker.setShowLogOnScreen(SnowballPreferences.edit()
        .getBoolean(ResourceUtils.getString(R.string.key_show_log_on_screen), false))
  }

  /**
   * Returns a token cookie only for URLs containing Constants.PARAM_NEED_TOKEN; any other URL gets
   * null, meaning no extra headers.
   */
  private class TokenCookieProvider : HeaderProvider() {
    override fun getHeaders(imageUrl: URL): Map<String, String>? {
      val url = imageUrl.toString()
      if (url.contains(Constants.PARAM_NEED_TOKEN)) {
        val headers = HashMap<String, String>()
        val cookie = String.format("xq_a_token=%s", SNBAccountManager.getInstance().getAccessToken())
        headers["Cookie"] = cookie
        return headers
      }

      return null
    }
  }

  private class PageRxErrorHandler : rx.plugins.RxJavaErrorHandler() {
    override fun handleError(e: Throwable?) {
      Logger.error("Page ${StateManager.getTopActivity()?.javaClass?.name} does not handle rx error", e)
    }
  }

  private object RxErrorConsumer : Consumer<Throwable> {
    private fun logUnhandledRxError(throwable: Throwable) {
      Logger.error("Page ${StateManager.getTopActivity()?.javaClass?.name} does not handle rx error", throwable)
    }

    override fun accept(throwable: Throwable) {
      logUnhandledRxError(throwable)
    }
  }

  /**
   * isTokenError accepts four codes. In handleApiError, "400012" calls onTokenExpired. The other
   * three set a user-facing description and then call onTokenInvalid. Any other code, or a null
   * code, is ignored, because TextUtils.equals matches null only to null.
   */
  private class ApiErrorHandler : ClientErrorListener {
    override fun onError(throwable: Throwable) {

    }

    override fun isTokenError(errorCode: String?): Boolean {
      return TextUtils.equals(errorCode, "400012") ||
          TextUtils.equals(errorCode, "400016") ||
          TextUtils.equals(errorCode, "400013") ||
          TextUtils.equals(errorCode, "70007")
    }

    override fun handleApiError(apiError: SNBFApiError) {
      if (TextUtils.equals(apiError.errorCode, "400012")) {
        LoginRouter.getInstance().onTokenExpired()
      } else if (TextUtils.equals(apiError.errorCode, "400016")
          || TextUtils.equals(apiError.errorCode, "400013")
          || TextUtils.equals(apiError.errorCode, "70007")) {
        apiError.setErrorDescription("遇到错误，请刷新页面重试")
        LoginRouter.getInstance().onTokenInvalid()
      }
    }

    /**
     * Asks the JVM to run garbage collection when the client requests it.
     */
    override fun onGc() {
      System.gc()
    }
  }

  private object UserAgentProvider : HttpClient.UserAgentSupplier {
    override fun get(): String {
      return UserAgentUtils.getUserAgent()
    }
  }

  /**
   * Passed to FoundationManager.setSession so the API layer can read the device id from
   * DeviceUtils.
   */
  private object DeviceIdentifierSupplier : UserSession {
    override fun getDeviceId(): String? {
      return DeviceUtils.getDeviceId()
    }
  }
}

package com.rensara.framework.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.rensara.framework.AppContext
import com.rensara.framework.log.debug.Logger
import com.rensara.router.annotation.RoutePage

/**
 * Opens pages by path and hands out services by name. [init] reads both from the app's manifest:
 * an activity is a page when it has a `route` meta-data entry (the path) or the [RoutePage]
 * annotation; a service is an application meta-data entry `router.service.<name>` whose value is
 * the class, made once on first use.
 */
object Router {

    const val META_ROUTE = "route"
    const val META_SERVICE = "router.service."

    private val pages = HashMap<String, Class<out Activity>>()
    private val serviceClasses = HashMap<String, String>()
    private val services = HashMap<String, Any>()

    @JvmStatic
    @Synchronized
    fun init(module: String) {
        val app = AppContext.current() ?: return
        pages.clear()
        serviceClasses.clear()
        services.clear()
        val info = try {
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES or PackageManager.GET_META_DATA)
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.error(e)
            return
        }
        info.applicationInfo?.metaData?.let { meta ->
            for (key in meta.keySet()) {
                if (key.startsWith(META_SERVICE)) meta.getString(key)?.let { serviceClasses[key.removePrefix(META_SERVICE)] = it }
            }
        }
        for (activity in info.activities ?: emptyArray()) {
            val cls = try {
                @Suppress("UNCHECKED_CAST")
                Class.forName(activity.name, false, app.classLoader) as Class<out Activity>
            } catch (e: Throwable) {
                continue
            }
            activity.metaData?.getString(META_ROUTE)?.let { pages[it] = cls }
            cls.getAnnotation(RoutePage::class.java)?.let { pages[pathOf(cls, it)] = cls }
        }
        Logger.debug("router $module: ${pages.size} pages, ${serviceClasses.size} services")
    }

    /** The activity class for [path], or null when no page has that path. */
    @Synchronized
    private fun getPage(path: String): Class<out Activity>? = pages[path.substringBefore('?')]

    /**
     * Starts the page at [path] with [bundle] as its extras; query parameters of the path are added
     * as extras (whole numbers as ints, the rest as strings). False when no page has that path.
     */
    @JvmStatic
    fun navigate(context: Context?, path: String, bundle: Bundle?): Boolean {
        val ctx = context ?: AppContext.current() ?: return false
        val page = getPage(path)
        if (page == null) {
            Logger.warn("no page for route $path")
            return false
        }
        val intent = Intent(ctx, page)
        if (path.contains('?')) {
            for (pair in path.substringAfter('?').split('&')) {
                if (pair.isEmpty()) continue
                val value = pair.substringAfter('=', "")
                // a whole number goes as an int extra, as the pages read their numeric extras
                val number = if (value.matches(Regex("-?\\d{1,9}"))) value.toIntOrNull() else null
                if (number != null) intent.putExtra(pair.substringBefore('='), number) else intent.putExtra(pair.substringBefore('='), value)
            }
        }
        if (bundle != null) intent.putExtras(bundle)
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        ctx.startActivity(intent)
        return true
    }

    /** The service registered as [name], or null when there is none or it cannot be made. */
    @JvmStatic
    @Synchronized
    fun getService(name: String): Any? {
        services[name]?.let { return it }
        val className = serviceClasses[name] ?: return null
        return try {
            val cls = Class.forName(className)
            val service = cls.declaredFields.firstOrNull { it.name == "INSTANCE" }?.get(null) ?: cls.newInstance()
            services[name] = service
            service
        } catch (e: Exception) {
            Logger.error("service $name: cannot make $className", e)
            null
        }
    }

    private fun pathOf(cls: Class<*>, page: RoutePage): String {
        if (page.value.isNotEmpty()) return page.value
        val name = cls.simpleName.removeSuffix("Activity")
        return "/" + name.replace(Regex("([a-z0-9])([A-Z])"), "$1_$2").lowercase()
    }
}

/*
 * Lazy view lookups for activities, fragments and views. Each binding holds a function that yields
 * the current root, and caches the found view against that root. The extensions differ only in how
 * they reach the root.
 */
package com.rensara.framework.utils.ext

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Views found by id on first read. A fragment's views are found again once its view is made anew.
 */
class ViewBinding<V : View> internal constructor(
    private val id: Int,
    private val root: () -> View?
) : ReadOnlyProperty<Any?, V> {

    /**
     * The root that the cached view was found under. A different root, such as a fragment's
     * recreated view, forces a new lookup.
     */
    private var rootSeen: View? = null
    private var view: V? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): V {
        // A fragment's view is null before onCreateView and after onDestroyView, so a read at
        // those times throws.
        val current = root() ?: throw IllegalStateException("view ${property.name} read before its layout exists")
        if (current !== rootSeen || view == null) {
            @Suppress("UNCHECKED_CAST")
            view = current.findViewById<View>(id) as V?
                ?: throw IllegalStateException("view ${property.name} (id $id) not found")
            rootSeen = current
        }
        return view!!
    }
}

fun <V : View> Activity.bindView(id: Int): ViewBinding<V> = ViewBinding(id) { window?.decorView }

/**
 * This lookup searches only this fragment's own layout, not the activity's.
 */
fun <V : View> Fragment.bindView(id: Int): ViewBinding<V> = ViewBinding(id) { view }

fun <V : View> View.bindView(id: Int): ViewBinding<V> = ViewBinding(id) { this }

fun <V : View> Activity.view(id: Int): ViewBinding<V> = bindView(id)

fun <V : View> View.view(id: Int): ViewBinding<V> = bindView(id)

fun <V : View> Fragment.findByViewProperty(id: Int): ViewBinding<V> = bindView(id)

/**
 * The same bindings for callers that name the holder: `ViewExtensions.bindView(this, id)`.
 */
object ViewExtensions {
    @JvmStatic
    fun <V : View> bindView(activity: Activity, id: Int): ViewBinding<V> = activity.bindView(id)
}

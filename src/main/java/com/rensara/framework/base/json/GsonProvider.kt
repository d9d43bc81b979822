package com.rensara.framework.base.json

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The one [Gson] the app parses and writes JSON with. Callers reach it as
 * `GsonProvider.getGson()`, `GsonProvider.get()`, `GsonProvider.INSTANCE.getGson()`,
 * `GsonProvider.Companion.gson()` or `GsonProvider.Holder.get()`.
 */
class GsonProvider private constructor() {

    object Holder {
        internal val GSON: Gson = GsonBuilder()
            .serializeSpecialFloatingPointValues()
            .create()

        @JvmStatic
        fun get(): Gson = GSON

        @JvmStatic
        fun getGson(): Gson = GSON
    }

    companion object {
        @JvmField
        val INSTANCE = this

        @JvmStatic
        fun getGson(): Gson = Holder.GSON

        @JvmStatic
        fun get(): Gson = Holder.GSON

        @JvmStatic
        fun gson(): Gson = Holder.GSON
    }
}

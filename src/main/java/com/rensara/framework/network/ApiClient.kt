/*
 * Holds one Retrofit instance built by init and creates service interfaces from it. A custom call
 * adapter turns methods returning an RxJava Observable into a call that runs when subscribed.
 * create throws IllegalStateException before init, and a later init affects only services created
 * afterwards.
 */
package com.rensara.framework.network

import com.rensara.framework.base.json.GsonProvider
import io.reactivex.Observable
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Makes Retrofit services against the API address that [init] set. Calls may return
 * `io.reactivex.Observable<T>`: it runs the call when subscribed, emits the parsed body and
 * completes, or fails with [HttpException] for a non-2xx answer.
 */
object ApiClient {

    @Volatile
    private var retrofit: Retrofit? = null

    /** Points the services at [baseUrl], through [client]. */
    @JvmStatic
    @JvmOverloads
    fun init(baseUrl: String, client: OkHttpClient = OkHttpClient()) {
        // Retrofit requires a base URL that ends in a slash, so ".../api" becomes ".../api/".
        retrofit = Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addCallAdapterFactory(ObservableAdapterFactory)
            .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
            .build()
    }

    @JvmStatic
    fun <T> create(service: Class<T>): T =
        (retrofit ?: throw IllegalStateException("ApiClient.init was not called")).create(service)

    private object ObservableAdapterFactory : CallAdapter.Factory() {
        override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
            // Returning null lets Retrofit try other adapters for non-Observable return types.
            if (getRawType(returnType) != Observable::class.java) return null
            // The body type is the Observable's type argument, for example User for
            // Observable<User>. A raw Observable is rejected when the adapter is looked up.
            val body = (returnType as? ParameterizedType)?.let { getParameterUpperBound(0, it) }
                ?: throw IllegalStateException("Observable return type must be parameterized")
            return ObservableAdapter<Any>(body)
        }
    }

    private class ObservableAdapter<R : Any>(private val body: Type) : CallAdapter<R, Observable<R>> {
        override fun responseType(): Type = body

        override fun adapt(call: Call<R>): Observable<R> = Observable.fromCallable {
            // clone gives each subscription its own Call, because a Retrofit Call runs only once.
            // execute blocks the subscribing thread.
            val response = call.clone().execute()
            if (!response.isSuccessful) throw HttpException(response)
            // A 2xx answer with no body also fails, since RxJava forbids null items. fromCallable
            // delivers the exception through onError.
            response.body() ?: throw HttpException(response)
        }
    }
}

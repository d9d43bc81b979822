package com.rensara.framework.message.bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * An app-wide event bus: [post] hands an event to everyone who [observe]s its class (or a
 * superclass) at that moment.
 */
object MessageBus {

    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    @JvmStatic
    fun post(event: Any) = bus.onNext(event)

    @JvmStatic
    fun <T> observe(type: Class<T>): Observable<T> = bus.ofType(type)
}

/*
 * Wraps a Kotlin lambda as an RxJava Consumer, passing each accepted value straight to it.
 */
package com.sollenex.android.community.status.ui

import io.reactivex.functions.Consumer

class FunctionConsumer(private val function: (Any?) -> Unit) : Consumer<Any?> {

    override fun accept(t: Any?) {
        function.invoke(t)
    }
}

/*
 * Wraps a Kotlin function as an RxJava Action1 and discards whatever it returns.
 */
package com.app.uzmobile.screen.servicedetails

import rx.functions.Action1

internal class ServiceDetailsActivitySamAction1(private val function: (Any?) -> Any?) : Action1<Any> {
    override fun call(value: Any?) {
        function.invoke(value)
    }
}

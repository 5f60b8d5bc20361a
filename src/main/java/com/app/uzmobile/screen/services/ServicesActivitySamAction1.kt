/*
 * Wraps a Kotlin function as an RxJava Action1 and discards its result.
 */
package com.app.uzmobile.screen.services

import rx.functions.Action1

internal class ServicesActivitySamAction1(private val function: (Any?) -> Any?) : Action1<Any> {
    override fun call(value: Any?) {
        function.invoke(value)
    }
}

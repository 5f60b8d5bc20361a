/*
 * Adapts a Kotlin `(Any?) -> Unit` lambda to RxJava's `Action1` by forwarding each value.
 */
package com.app.uzmobile.screen.packdetails

import rx.functions.Action1

class PackDetailsActivitySamAction1(private val function: (Any?) -> Unit) : Action1<Any?> {
    override fun call(value: Any?) {
        function(value)
    }

}

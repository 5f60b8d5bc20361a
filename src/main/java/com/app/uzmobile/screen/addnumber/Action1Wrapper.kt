/*
 * Adapts a Kotlin one-argument function to an RxJava 1 Action1, discarding the function's result.
 */
package com.app.uzmobile.screen.addnumber

import kotlin.jvm.functions.Function1

import rx.functions.Action1

internal class Action1Wrapper(private val function: Function1<Any?, Any?>) : Action1<Any> {

    override fun call(value: Any?) {
        function(value)
    }

}

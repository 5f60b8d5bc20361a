/*
 * Wraps a Kotlin function as an RxJava Action1, passing each value given to call straight to it.
 */
package com.app.uzmobile.screen.packs

import rx.functions.Action1

internal class InternetPackFragmentAction1(private val function: Function1<Object, Unit>) : Action1<Object> {
    override fun call(value: Object) {
        function.invoke(value)
    }
}

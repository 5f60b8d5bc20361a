/*
 * Wraps a Kotlin function as an RxJava Action1, passing each value straight to it.
 */
package com.app.uzmobile.screen.landing

import rx.functions.Action1

private class LandingAction1<T>(private val function: (T) -> Unit) : Action1<T> {
    override fun call(data: T) {
        function(data)
    }
}

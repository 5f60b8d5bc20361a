/*
 * Adapts a Kotlin function to RxJava's Action1<Void>, forwarding the nullable argument unchanged.
 */
package com.app.uzmobile.screen.chart

import rx.functions.Action1

internal class ChartAction1(private val function: (Void?) -> Unit) : Action1<Void> {
    override fun call(aVoid: Void?) {
        function(aVoid)
    }
}

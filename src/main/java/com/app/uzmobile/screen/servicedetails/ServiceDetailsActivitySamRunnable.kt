/*
 * Wraps a no-argument Kotlin function as a Runnable that calls it.
 */
package com.app.uzmobile.screen.servicedetails

internal class ServiceDetailsActivitySamRunnable(private val function: () -> Unit) : Runnable {

    override fun run() {
        function.invoke()
    }
}

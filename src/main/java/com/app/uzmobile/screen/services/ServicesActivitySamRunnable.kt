/*
 * Wraps a no-argument Kotlin function as a Runnable that just invokes it.
 */
package com.app.uzmobile.screen.services

internal class ServicesActivitySamRunnable(private val function: () -> Unit) : Runnable {

    override fun run() {
        function.invoke()
    }
}

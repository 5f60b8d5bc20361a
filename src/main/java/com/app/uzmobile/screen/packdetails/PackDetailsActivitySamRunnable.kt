/*
 * Wraps a no-argument Kotlin lambda as a `Runnable` that calls it on `run()`.
 */
package com.app.uzmobile.screen.packdetails

class PackDetailsActivitySamRunnable(private val function: () -> Unit) : Runnable {
    override fun run() {
        function()
    }
}

/*
 * Each call builds a new ShowLoadingFunction and invokes it to show loading.
 */
package com.app.uzmobile.screen.addnumber

import rx.functions.Action0

internal class ShowLoadingAction(private val activity: AddNumberActivity) : Action0 {

    override fun call() {
        ShowLoadingFunction(activity).invoke()
    }
}
